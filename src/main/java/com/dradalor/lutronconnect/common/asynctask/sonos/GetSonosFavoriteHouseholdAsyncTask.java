package com.dradalor.lutronconnect.common.asynctask.sonos;

import android.app.Activity;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.asynctask.AbstractAsyncWithProgressDialog;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.model.sonos.SonosHousehold;

/**
 * Refreshes the Sonos service from the bridge and returns its favorite household, or null when the
 * system has no Sonos service or no household could be chosen. Callers override onPostExecute to
 * act on the result.
 */
public class GetSonosFavoriteHouseholdAsyncTask extends AbstractAsyncWithProgressDialog<Void, Void, SonosHousehold>
{
    public GetSonosFavoriteHouseholdAsyncTask(final Activity activity)
    {
        // Shows the loading progress dialog while the task runs.
        super(activity, R.string.loading);
    }

    @Override
    protected SonosHousehold background(final Void... params) throws Exception
    {
        // Runs off the UI thread; a null result means no service or no household, not a thrown
        // failure.
        return SonosCommunicationManager.getInstance().getFavoriteHousehold();
    }
}
