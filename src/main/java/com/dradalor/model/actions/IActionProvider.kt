package com.dradalor.model.actions

/**
 * Holds a list of actions that callers replace as a whole through setActions.
 */
interface IActionProvider<T> {
    val actions: List<T>
    fun setActions (newActions: List<T>)
}
