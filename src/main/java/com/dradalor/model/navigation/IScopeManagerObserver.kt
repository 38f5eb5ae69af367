/*
 * ScopeManager calls this after each push or pop of its current scope.
 */
package com.dradalor.model.navigation

interface IScopeManagerObserver {
    fun notifyScopeManagerObserver()
}
