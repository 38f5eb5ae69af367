/*
 * Lists the valid speakers for the Sonos preset being edited, each configurable through
 * SonosSpeakersConfigAdapter. The context captured in onAttach is used to build the dialog and the
 * list. The speakers come from SonosCommunicationManager for a holder that wraps BuilderManager's
 * dirty preset. Taps go from the adapter straight to the caller's SonosSpeakerConfigListener; this
 * class does not dismiss on a tap, and the OK button closes the dialog.
 */
package com.dradalor.lutronconnect.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.adapter.SonosSpeakersConfigAdapter;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.listener.SonosSpeakerConfigListener;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.model.sonos.SonosSpeaker;

import java.util.List;

public class SonosSpeakersDialog extends DialogFragment
{
    /**
     * Set in onAttach, which the fragment framework calls before onCreateDialog, so it is non-null
     * when the dialog is built.
     */
    private Context mContext;
    private SonosSpeakerConfigListener mSpeakerConfigListener;

    public void setSpeakerConfigListener(final SonosSpeakerConfigListener speakerConfigListener)
    {
        mSpeakerConfigListener = speakerConfigListener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setPositiveButton(getString(R.string.ok_button), null);

        //Speaker selection is based on the dirty sonos preset.
        final SonosPresetHolder sonosPresetHolder = new SonosPresetHolder(BuilderManager.getInstance().getDirtySonosPreset());
        List<SonosSpeaker> speakers = SonosCommunicationManager.getInstance().getValidSpeakers(sonosPresetHolder);

        if(GeneralHelper.isCollectionNullOrEmpty(speakers))
        {
            // No speakers means only the error message and the OK button are shown.
            dialogBuilder.setMessage(getString(R.string.sonos_no_rooms_error));
        }
        else
        {
            dialogBuilder.setTitle(R.string.audio);
            ListView speakerListView = new ListView(mContext);

            speakerListView.setDivider(null);
            // The listener's current value is given to the adapter when it is built, so
            // setSpeakerConfigListener must be called before the dialog is created for that
            // adapter to see it.
            speakerListView.setAdapter(new SonosSpeakersConfigAdapter(mContext, speakers, mSpeakerConfigListener, sonosPresetHolder));
            dialogBuilder.setView(speakerListView);
        }

        return dialogBuilder.create();
    }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        mContext = context;
    }
}
