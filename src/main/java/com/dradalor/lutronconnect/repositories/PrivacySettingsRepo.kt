package com.dradalor.lutronconnect.repositories

import android.content.Context
import com.dradalor.lutronconnect.ConnectApplication
import com.dradalor.lutronconnect.common.GUIHelper
import com.dradalor.lutronconnect.common.callable.FetchPrivacyUrlCallable
import com.dradalor.lutronconnect.common.enums.ApplicationModeEnum
import com.dradalor.lutronconnect.common.utils.AuthUtils
import com.dradalor.lutronconnect.manager.SystemManager
import com.dradalor.sharedutils.coroutinedispatchers.DefaultDispatcherProvider
import com.dradalor.sharedutils.coroutinedispatchers.DispatcherProvider
import com.dradalor.taskframework.callSuspending

/**
 * Pull the required values needed for the view model like:
 * 1) The initial value for the data usage opt in/out
 * 2) The set API to sync up the toggle changes
 * 3) Whether to show the additional privacy settings link
 * 4) The link to the additional privacy settings page
 */
class PrivacySettingsRepo(
    private val appContext: Context,
    private val dispatcher: DispatcherProvider = DefaultDispatcherProvider
) {

    /**
     * Initial values
     */
    val initialAppUsageDataOptedIn: Boolean
        get() = ConnectApplication.sendUsageDataEnabled()
    /**
     * The link is shown only in REMOTE_WITH_ACCOUNT mode; it is read fresh on every access and is
     * not cached.
     */
    val initialShowAdditionalPrivacySettingsLink: Boolean
        get() = SystemManager.getInstance().currentMode == ApplicationModeEnum.REMOTE_WITH_ACCOUNT


    /**
     * Update the app usage data opt in/out state.
     * 1) Send the consent value
     * 2) Store the opt out value locally
     */
    fun onAppUsageDataToggle(newOptIn: Boolean) {
        // Consent is sent first and the local flag is stored second; the local value is the
        // inverse, an opt-out, so true here stores false.
        AuthUtils.sendUsageDataConsent(appContext, newOptIn)
        // An exception from sendUsageDataConsent would skip this local write.
        GUIHelper.setUsageDataOptOut(appContext, !newOptIn)
    }

    /**
     * Get the most up to date link for the user to review their privacy preferences.
     * Could return null if no link was fetched.
     */
    suspend fun getAdditionalPrivacySettingsUrl(): String? {
        // Exceptions are left to the VM to handle
        return FetchPrivacyUrlCallable().callSuspending(dispatcher.IO)
    }

}
