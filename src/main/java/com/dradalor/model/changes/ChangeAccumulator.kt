/*
 * Collects changes in the order added and keeps duplicates; the list is public and mutable.
 */
package com.dradalor.model.changes

class ChangeAccumulator {

    val changes: MutableList<IChange<*>> = mutableListOf()

    fun add(change: IChange<*>) {
        changes.add(change)
    }

}
