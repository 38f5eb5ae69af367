package com.dradalor.lutronconnect.common.asynctask.sonos;

import android.content.Context;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.asynctask.AbstractAsyncWithProgressDialog;
import com.dradalor.lutronconnect.communication.audio.AudioPicoProgrammingHolder;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.lutronconnect.model.Device;

import java.lang.ref.WeakReference;

/**
 * Checks whether a Pico is programmed as an audio Pico. The result is the Pico's audio
 * programming, or null when it is not an audio Pico (or no favorite household could be found).
 */
public class GetAudioPicoProgrammingAsyncTask extends AbstractAsyncWithProgressDialog<Void, Void, AudioPicoProgrammingHolder>
{
    /**
     * Kept apart from the base's reference, which is private to it.
     */
    private final WeakReference<Context> mContextRef;
    private final Device mPico;

    public GetAudioPicoProgrammingAsyncTask(final Context context, final Device pico)
    {
        // The progress dialog shows the loading text while the check runs.
        super(context, R.string.loading);
        // Held weakly so the task does not keep the screen alive.
        mContextRef = new WeakReference<Context>(context);
        mPico = pico;
    }

    @Override
    protected AudioPicoProgrammingHolder background(final Void... params) throws Exception
    {
        // Runs off the UI thread; by then get() gives null if the context was already collected.
        return SonosCommunicationManager.getInstance().getAudioPicoProgramming(mPico, mContextRef.get());
    }
}
