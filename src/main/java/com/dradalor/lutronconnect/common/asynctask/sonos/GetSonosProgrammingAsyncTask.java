package com.dradalor.lutronconnect.common.asynctask.sonos;

import android.app.Activity;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.asynctask.AbstractAsyncWithProgressDialog;
import com.dradalor.lutronconnect.communication.audio.SonosPresetDownloadHolder;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;

/**
 * Downloads the Sonos assignments of one preset. The holder's download state tells the caller
 * whether the programming could be read.
 */
public class GetSonosProgrammingAsyncTask extends AbstractAsyncWithProgressDialog<Void, Void, SonosPresetDownloadHolder>
{
    private final String mPresetUUID;
    private final boolean mDoLookup;

    /**
     * @param presetUUID The UUID of the preset whose programming is downloaded.
     * @param doLookup True to look up the preset's href by its UUID first.
     */
    public GetSonosProgrammingAsyncTask(final Activity activity, final String presetUUID, final boolean doLookup)
    {
        super(activity, R.string.loading);
        mPresetUUID = presetUUID;
        // Both values are fixed at construction, so each task instance always downloads the same
        // preset.
        mDoLookup = doLookup;
    }

    @Override
    protected SonosPresetDownloadHolder background(final Void... params) throws Exception
    {
        // Runs off the UI thread; the caller reads the holder's download state to see whether the
        // programming was read.
        return SonosCommunicationManager.getInstance().getSonosProgramming(mPresetUUID, mDoLookup);
    }
}
