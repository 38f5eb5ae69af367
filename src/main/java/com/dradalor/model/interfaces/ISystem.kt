/*
 * Describes one stored system with its identifiers, last known IP, type and name. It holds a
 * nullable local TLS credential and a nullable list of remote MQTT credentials. Its methods save,
 * delete and query these pairings. They also track the invite-sent and try-association flags and
 * receive onActive and onInactive lifecycle calls.
 */
package com.dradalor.model.interfaces

import android.content.Context

interface ISystem {
    val localCredential: ITLSCredential?
    val remoteCredentials: List<IMQTTCredential>?

    val id: String
    var idv2: String

    var lastKnownIp: String
    var type: String

    fun isDefault(): Boolean

    fun deleteButKeepUserCustomizations()
    fun saveLocalCredential(localCred: ITLSCredential)
    fun saveRemoteCredentials(remoteCreds: List<IMQTTCredential>)
    fun deleteLocalCredential()
    fun deleteRemoteCredentials()
    fun hasLocalPairing(): Boolean
    fun hasRemotePairing(): Boolean
    fun hasHomeOwnerInviteSent(): Boolean
    fun isSceneWidgetOrNotificationConfigured(context: Context): Boolean

    fun delete(appContext: Context)
    fun onActive()
    fun onInactive()

    fun setHomeOwnerInviteSent(inviteSent: Boolean)
    fun setTryAssociation(tryAssociation: Boolean)
    fun shouldTryAssociation(): Boolean

    fun setName(name: String)

    fun getName(): String
}
