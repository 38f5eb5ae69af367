package com.dradalor.model

import com.dradalor.model.interfaces.ISystem
import com.dradalor.model.interfaces.ISystemStore

/**
 * Implements the system store with no storage. Every mutator does nothing, lookups return null,
 * systems is always empty and isFull is false, so it can stand wherever no systems should be kept.
 */
class NoOpSystemStore : ISystemStore {
    override fun onActive() {}

    override fun onInactive() {}

    @Synchronized
    override fun addNewSystem(
        systemId: String,
        idv2: String,
        deviceType: String,
        name: String
    ) {
    }

    override fun deleteAll() {
    }

    override fun deleteSystem(systemId: String) {
    }

    override fun setDefaultSystem(systemId: String) {
    }

    override val systems: List<ISystem>
        get() = listOf()

    override fun getSystem(systemId: String): ISystem? {
        return null
    }

    override fun getDefaultSystem(): ISystem? {
        return null
    }

    override fun isFull(): Boolean {
        return false
    }
}
