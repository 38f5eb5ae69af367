package com.dradalor.model.navigation

import com.dradalor.model.nodes.INode
import java.util.Stack

/*
    Scope history is kept on a stack: addScope pushes a new scope and removeScope
    returns to the previous one. The starting scope is never removed.
    Observers are notified whenever the current scope changes.
 */
class ScopeManager(startingScope: INode<Any>) {

    /**
     * Never empty: init pushes the starting scope and removeScope leaves at least one entry, so
     * peek cannot fail.
     */
    private val scopeStack = Stack<INode<Any>>()

    var observers: List<IScopeManagerObserver> = listOf()

    init {
        scopeStack.push(startingScope)
    }

    fun currentScope(): INode<Any> {
        return scopeStack.peek()
    }

    fun addScope(newScope: INode<Any>) {
        // A scope equal to the current one is not pushed, so a repeat adds no history and sends no
        // notification.
        if (newScope != currentScope()) {
            scopeStack.push(newScope)
            observers.forEach {
                it.notifyScopeManagerObserver()
            }
        }
    }

    fun removeScope() {
        // At size 1 only the starting scope is left, so nothing is popped and observers are not
        // notified.
        if (scopeStack.size > 1) {
            scopeStack.pop()
            observers.forEach {
                it.notifyScopeManagerObserver()
            }
        }
    }

    fun attachObserver(observer: IScopeManagerObserver) {
        // Builds a new list instead of changing the old one, so a forEach already running over the
        // old list is not affected.
        observers = observers + observer
    }

}
