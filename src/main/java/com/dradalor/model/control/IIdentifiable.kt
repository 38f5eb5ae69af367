/*
 * Marks objects that expose an identifier whose value type is open.
 */
package com.dradalor.model.control

interface IIdentifiable {
    val identifier: IIdentifier<*>
}
