/*
 * Background task shown behind a loading progress dialog that first asks the integration access
 * manager to check service pairing for the default system's MAC address, then initializes the
 * alias list through the voice integration communication manager and returns its error value. The
 * pairing check runs before the alias initialization, and a failure to load the default system is
 * logged without stopping the initialization.
 */
package com.dradalor.lutronconnect.voice.asynctask;

import android.app.Activity;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.IntegrationAccessManager;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.asynctask.AbstractAsyncWithProgressDialog;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.voice.enums.AliasErrorEnum;
import com.dradalor.lutronconnect.voice.manager.VoiceIntegrationCommunicationManager;

public class InitializeVoiceIntegrationAliasesAsyncTask extends AbstractAsyncWithProgressDialog<Void, Void, AliasErrorEnum>
{
    private static final String TAG = "InitializeVoiceIntegrationAliasesAsyncTask";

    protected InitializeVoiceIntegrationAliasesAsyncTask(final Activity parentActivity)
    {
        super(parentActivity, R.string.loading);
    }

    @Override
    protected AliasErrorEnum background(final Void... aVoid)
    {
        AppLog.d(TAG, "Check for Alexa pairing");
        // Any SystemNotLoadedException is caught inside this call, so the alias initialization
        // below still runs when no default system is loaded.
        checkAllServicePairing();

        AppLog.d(TAG, "Asking for favorite household");
        return VoiceIntegrationCommunicationManager.getInstance().initializeAliasList();
    }

    private void checkAllServicePairing()
    {
        ProcessorSystem system;
        try
        {
            system = SystemManager.getInstance().getDefaultSystem();
            IntegrationAccessManager.getInstance().checkAllServicePairing(system.getMacAddress());
        }
        catch (SystemNotLoadedException e)
        {
            AppLog.e(TAG, "checkForVoicePairing - System not loaded", e);
        }
    }
}
