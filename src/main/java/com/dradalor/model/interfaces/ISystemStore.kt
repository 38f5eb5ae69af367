/*
 * Holds the list of systems, looks them up by id, tracks one default and reports when the store is
 * full.
 */
package com.dradalor.model.interfaces

interface ISystemStore {
    val systems: List<ISystem>
    @Throws(UnsupportedOperationException::class)
    fun addNewSystem(systemId: String, idv2: String, deviceType: String, name: String)
    fun getSystem(systemId: String): ISystem?
    fun getDefaultSystem(): ISystem?
    fun isFull(): Boolean
    fun deleteSystem(systemId: String)
    fun deleteAll()
    fun setDefaultSystem(systemId: String)
    fun onActive()
    fun onInactive()
}
