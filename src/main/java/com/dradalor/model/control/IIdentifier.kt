/*
 * An identifier value, possibly null, that can serialize itself to a string.
 */
package com.dradalor.model.control

interface IIdentifier<T> {
    val identifier: T?
    fun serialize(): String
}
