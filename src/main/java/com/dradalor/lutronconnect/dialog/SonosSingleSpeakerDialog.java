/*
 * Lets the user pick a speaker for the Sonos preset being edited, and passes the choice to a
 * SonosSpeakerSelectionListener set by the caller. onCreateDialog wraps BuilderManager's dirty
 * Sonos preset in a SonosPresetHolder and fetches the valid speakers for it. It then shows either
 * an error message or a list whose adapter calls back into this dialog. The dialog relays each
 * select or unselect to its own listener and closes, so a single tap ends it.
 */
package com.dradalor.lutronconnect.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.adapter.SonosSpeakerSelectionAdapter;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.listener.SonosSpeakerSelectionListener;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.model.sonos.SonosSpeaker;

import java.util.List;

public class SonosSingleSpeakerDialog extends DialogFragment implements SonosSpeakerSelectionListener {
    /**
     * May be null; in that case the callbacks only dismiss the dialog.
     */
    private SonosSpeakerSelectionListener mSpeakerConfigListener;

    public void setSpeakerConfigListener(final SonosSpeakerSelectionListener speakerConfigListener)
    {
        mSpeakerConfigListener = speakerConfigListener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final FragmentActivity activity = getActivity();

        //Speaker selection is based on the dirty sonos preset.
        SonosPresetHolder sonosPresetHolder = new SonosPresetHolder(BuilderManager.getInstance().getDirtySonosPreset());
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        // The OK button is added in both branches; its listener is null, so pressing it just
        // closes the dialog.
        dialogBuilder.setPositiveButton(getString(R.string.ok_button), null);

        List<SonosSpeaker> speakers = getSpeakers(sonosPresetHolder);

        if(GeneralHelper.isCollectionNullOrEmpty(speakers))
        {
            dialogBuilder.setMessage(getString(R.string.sonos_no_rooms_error));
        }
        else
        {
            dialogBuilder.setTitle(R.string.sonos_title_speakers);
            final ListView speakerListView = new ListView(activity);

            speakerListView.setDivider(null);
            // Passing this as the adapter's listener routes taps through onSpeakerSelect and
            // onSpeakerUnSelect below. The adapter also gets the holder and its audio preset type.
            speakerListView.setAdapter(new SonosSpeakerSelectionAdapter(activity, speakers, this, sonosPresetHolder, sonosPresetHolder.getAudioPresetType()));
            dialogBuilder.setView(speakerListView);
        }

        return dialogBuilder.create();
    }

    private List<SonosSpeaker> getSpeakers(final SonosPresetHolder sonosPresetHolder)
    {
        return SonosCommunicationManager.getInstance().getValidSpeakers(sonosPresetHolder);
    }

    @Override
    public void onSpeakerSelect(SonosSpeaker sonosSpeaker) {
        // A null speaker is not forwarded, but the dialog is still dismissed.
        if(sonosSpeaker != null && mSpeakerConfigListener != null)
        {
            mSpeakerConfigListener.onSpeakerSelect(sonosSpeaker);
        }
        dismiss();
    }

    @Override
    public void onSpeakerUnSelect(SonosSpeaker sonosSpeaker) {
        // Uses the same null checks as onSpeakerSelect; the unselect is forwarded only for a real
        // speaker with a listener present.
        if(sonosSpeaker != null && mSpeakerConfigListener != null)
        {
            mSpeakerConfigListener.onSpeakerUnSelect(sonosSpeaker);
        }
        dismiss();
    }
}
