/*
 * Holds a mutable list of actions of a caller-chosen type.
 */
package com.dradalor.model.actions

interface IActionProvider<T> {
    var actions: List<T>
}
