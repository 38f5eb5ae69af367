package com.dradalor.lutronconnect.common.asynctask.sonos;

import android.content.Context;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.asynctask.AbstractAsyncWithProgressDialog;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.model.sonos.SonosSpeaker;

import java.lang.ref.WeakReference;

/**
 * Reprograms the audio buttons of a Pico to target one speaker; a null speaker clears the audio
 * programming so the Pico goes back to lights/shades. The result is true when every button was
 * updated, and null when the update threw.
 */
public class UpdateAudioPicoProgrammingAsyncTask extends AbstractAsyncWithProgressDialog<Void, Void, Boolean>
{
    /**
     * Kept apart from the base's reference, which is private to it.
     */
    private final WeakReference<Context> mContextRef;
    private final Device mPico;
    /**
     * Null clears the audio programming instead of targeting a speaker.
     */
    private final SonosSpeaker mSpeakerTarget;

    public UpdateAudioPicoProgrammingAsyncTask(final Context context, final Device pico, final SonosSpeaker speakerTarget)
    {
        super(context, R.string.loading);
        // Held weakly so the task does not keep the screen alive during the update.
        mContextRef = new WeakReference<Context>(context);
        mPico = pico;
        mSpeakerTarget = speakerTarget;
    }

    @Override
    protected Boolean background(final Void... params) throws Exception
    {
        // Runs off the UI thread; get() may give null if the context was already collected.
        return SonosCommunicationManager.getInstance().updateAudioPicoProgramming(mPico, mSpeakerTarget, mContextRef.get());
    }
}
