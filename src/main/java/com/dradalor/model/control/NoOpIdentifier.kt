/*
 * Identifier whose value is always null; serializing it throws NotImplementedError instead.
 */
package com.dradalor.model.control

class NoOpIdentifier : IIdentifier<Void> {
    override val identifier: Void?
        get() = null

    override fun serialize(): String {
        throw NotImplementedError("$this was attempted to be serialized")
    }
}
