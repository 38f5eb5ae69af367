package com.dradalor.lutronconnect.common.asynctask.sonos;

import android.app.Activity;
import android.content.Context;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.asynctask.AbstractAsyncWithProgressDialog;
import com.dradalor.lutronconnect.communication.audio.SonosSpeakersAndFavorites;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;

import java.lang.ref.WeakReference;

/**
 * Downloads the speakers and favorites of the favorite Sonos household. The result is null when no
 * favorite household is set. Callers that chain a further task may keep the progress dialog up
 * and close it later with dismissProgressDialog.
 */
public class GetSonosSpeakerAndFavoritesAsyncTask extends AbstractAsyncWithProgressDialog<Void, Void, SonosSpeakersAndFavorites>
{
    /**
     * Kept apart from the base's reference, which is private to it.
     */
    private final WeakReference<Context> mContextRef;

    public GetSonosSpeakerAndFavoritesAsyncTask(final Activity activity)
    {
        super(activity, R.string.loading);
        // Held weakly so the task does not keep the activity alive while downloading.
        mContextRef = new WeakReference<Context>(activity);
    }

    @Override
    protected SonosSpeakersAndFavorites background(final Void... params) throws Exception
    {
        // Runs off the UI thread; get() gives null if the activity was already collected.
        return SonosCommunicationManager.getInstance().getSpeakersAndFavorites(mContextRef.get());
    }
}
