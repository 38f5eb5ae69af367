/*
 * Builds one list row per Sonos speaker for configuring a preset, letting the user tick a speaker,
 * choose play or pause, and set its volume. Each row's starting state is read from the shared
 * SonosPresetHolder, while every user change is reported at once to the SonosSpeakerConfigListener
 * and mirrored in the row's own widgets; the adapter keeps no selection state of its own. Rows are
 * recycled through a holder stored in the view tag, so getView first resets visibility and then
 * rebinds every listener to the speaker now shown.
 */
package com.dradalor.lutronconnect.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.listener.SonosSpeakerConfigListener;
import com.dradalor.model.sonos.AudioAssignmentBase;
import com.dradalor.model.sonos.PauseAssignment;
import com.dradalor.model.sonos.SonosPlayAssignment;
import com.dradalor.model.sonos.SonosPlayAssignmentInfo;
import com.dradalor.model.sonos.SonosSpeaker;

import java.util.List;

/**
 * Adapter for Sonos Speakers.
 */
public class SonosSpeakersConfigAdapter extends ArrayAdapter<SonosSpeaker> {
    /**
     * Volume preselected on the seek bar when a speaker is ticked; within the 0 to 100 range below
     * it starts the slider halfway.
     */
    private static final int DEFAULT_PLAY_VOLUME = 50;
    /**
     * Bounds used by the volume-down and volume-up icons, which jump straight to these ends rather
     * than stepping.
     */
    private static final int MIN_VOLUME = 0;
    private static final int MAX_VOLUME = 100;
    private final SonosSpeakerConfigListener mSonosSpeakerConfigListener;
    private final SonosPresetHolder mSonosPresetHolder;
    /**
     * The holder is only read here, to restore each row's state; changes flow out through the
     * listener instead.
     */
    public SonosSpeakersConfigAdapter(final Context context, final List<SonosSpeaker> data, final SonosSpeakerConfigListener listener
            , final SonosPresetHolder sonosPresetHolder) {
        super(context, 0, data);
        this.mSonosSpeakerConfigListener = listener;
        this.mSonosPresetHolder = sonosPresetHolder;

    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View currentView;
        SpeakerViewHolder speakerViewHolder;
        // A fresh row inflates the layout once and caches its widgets in the holder; a recycled
        // row reuses the holder from its tag.
        if (convertView == null) {
            currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_speaker_config, parent, false);
            speakerViewHolder = new SpeakerViewHolder();
            speakerViewHolder.mCbSpeaker = currentView.findViewById(R.id.cb_speaker);
            speakerViewHolder.mTvSpeakerName = currentView.findViewById(R.id.tv_speaker_name);
            speakerViewHolder.mRlControlsContainer = currentView.findViewById(R.id.rl_controls_container);
            speakerViewHolder.mSbVolume = currentView.findViewById(R.id.sb_volume);
            speakerViewHolder.mRbAudioPause = currentView.findViewById(R.id.iv_audio_pause);
            speakerViewHolder.mRbAudioPlay = currentView.findViewById(R.id.iv_audio_play);
            speakerViewHolder.mIvVolumeDown = currentView.findViewById(R.id.iv_volume_down);
            speakerViewHolder.mIvVolumeUp = currentView.findViewById(R.id.iv_volume_up);
            currentView.setTag(speakerViewHolder);
        } else {
            currentView = convertView;
            speakerViewHolder = (SpeakerViewHolder) currentView.getTag();

        }

        final SonosSpeaker speaker = getItem(position);
        final AudioAssignmentBase assignmentBase = mSonosPresetHolder.getAssignmentForSpeaker(speaker);
        // Both control groups are hidden first so that a recycled row which showed a selected
        // speaker doesn't keep its controls when this speaker has no assignment or an unknown one.
        showHidePlayPauseOptions(speakerViewHolder, false);
        showHideVolumeView(speakerViewHolder, false);
        boolean isSelected = false;
        // A play assignment shows play/pause and volume with play checked; a pause assignment
        // shows only play/pause with pause checked; no assignment leaves the checkbox clear.
        if(assignmentBase != null) {
            if (assignmentBase instanceof SonosPlayAssignment) {
                //set play
                showHidePlayPauseOptions(speakerViewHolder, true);
                showHideVolumeView(speakerViewHolder, true);
                final SonosPlayAssignmentInfo sonosPlayAssignmentInfo = mSonosPresetHolder.getSonosPlayAssignmentInfoForSpeaker(speaker);
                if (sonosPlayAssignmentInfo != null) {
                    // Detaches the seek bar listener left from an earlier binding, which may
                    // belong to another speaker, before the stored volume is applied.
                    speakerViewHolder.mSbVolume.setOnSeekBarChangeListener(null);
                    speakerViewHolder.mSbVolume.setProgress(sonosPlayAssignmentInfo.getVolume());
                }
                onPlayEnable(speakerViewHolder);
                isSelected = true;
            } else if (assignmentBase instanceof PauseAssignment) {
                //set pause
                showHidePlayPauseOptions(speakerViewHolder, true);
                onPauseEnable(speakerViewHolder);
                isSelected = true;
            } else {
                //unknown assignment
                AppLog.w("Got a different assignment type of " + assignmentBase.getClass().getSimpleName()
                        + " in Sonos speakers config adapter");
            }
        }
        speakerViewHolder.mCbSpeaker.setChecked(isSelected);
        speakerViewHolder.mTvSpeakerName.setText(speaker.getName());
        // Listeners are set on every bind because each captures the speaker and holder for this
        // position; the seek bar listener set here replaces the one cleared above.
        speakerViewHolder.mCbSpeaker.setOnClickListener(getSpeakerCheckListener(speaker, speakerViewHolder));
        speakerViewHolder.mSbVolume.setOnSeekBarChangeListener(getVolumeChangeListener(speaker));
        speakerViewHolder.mRbAudioPlay.setOnClickListener(getPlayClickListener(speaker,speakerViewHolder));
        speakerViewHolder.mRbAudioPause.setOnClickListener(getPauseClickListener(speaker, speakerViewHolder));
        speakerViewHolder.mIvVolumeUp.setOnClickListener(getVolumeChangeListener(speaker,speakerViewHolder, true));
        speakerViewHolder.mIvVolumeDown.setOnClickListener(getVolumeChangeListener(speaker,speakerViewHolder, false));
        return currentView;
    }

    private View.OnClickListener getSpeakerCheckListener(final SonosSpeaker speaker
            , final SpeakerViewHolder speakerViewHolder) {
        // Reads the checkbox state after the click has toggled it. Ticking sets the slider to 50
        // and passes that value in onSpeakerSelect; the programmatic change doesn't reach
        // onVolumeChange because the seek bar listener ignores non-user changes. Unticking hides
        // all controls.
        return v -> {
            final CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {
                speakerViewHolder.mSbVolume.setProgress(DEFAULT_PLAY_VOLUME);
                showHideVolumeView(speakerViewHolder, true);
                showHidePlayPauseOptions(speakerViewHolder, true);
                mSonosSpeakerConfigListener.onSpeakerSelect(speaker, speakerViewHolder.mSbVolume.getProgress());
            } else {
                showHideVolumeView(speakerViewHolder, false);
                showHidePlayPauseOptions(speakerViewHolder, false);
                mSonosSpeakerConfigListener.onSpeakerUnSelect(speaker);
            }

        };
    }

    private View.OnClickListener getPlayClickListener(final SonosSpeaker speaker, final SpeakerViewHolder speakerViewHolder) {
        // Play reports the slider's current volume and reveals the volume controls.
        return v -> {
            mSonosSpeakerConfigListener.onSpeakerPlay(speaker, speakerViewHolder.mSbVolume.getProgress());
            showHideVolumeView(speakerViewHolder, true);
            onPlayEnable(speakerViewHolder);
        };

    }

    private View.OnClickListener getPauseClickListener(final SonosSpeaker speaker, final SpeakerViewHolder speakerViewHolder) {
        // Pause hides the volume container but keeps the play and pause buttons visible.
        return v -> {
            mSonosSpeakerConfigListener.onSpeakerPause(speaker);
            showHideVolumeView(speakerViewHolder, false);
            onPauseEnable(speakerViewHolder);
        };
    }

    /**
     * Sets both buttons by hand so exactly one of play and pause is checked.
     */
    private void onPauseEnable(final SpeakerViewHolder speakerViewHolder) {
        speakerViewHolder.mRbAudioPlay.setChecked(false);
        speakerViewHolder.mRbAudioPause.setChecked(true);
    }

    private void onPlayEnable(final SpeakerViewHolder speakerViewHolder) {
        speakerViewHolder.mRbAudioPlay.setChecked(true);
        speakerViewHolder.mRbAudioPause.setChecked(false);
    }

    private SeekBar.OnSeekBarChangeListener getVolumeChangeListener(final SonosSpeaker speaker) {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Only drags by the user are reported; the setProgress calls in this class arrive
                // with fromUser false.
                if (fromUser) {
                    mSonosSpeakerConfigListener.onVolumeChange(speaker, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
            }
        };
    }

    /**
     * Icon click: isMaxVolume true gives 100, false gives 0. The slider is moved in code, which
     * its listener ignores, so the new value is reported here explicitly.
     */
    private View.OnClickListener getVolumeChangeListener(final SonosSpeaker speaker
            , final SpeakerViewHolder speakerViewHolder, final boolean isMaxVolume) {
        return v -> {
            final int volume;
            if (isMaxVolume) {
                volume = MAX_VOLUME;
            } else {
                volume = MIN_VOLUME;
            }
            speakerViewHolder.mSbVolume.setProgress(volume);
            mSonosSpeakerConfigListener.onVolumeChange(speaker, volume);

        };
    }

    private void showHideVolumeView(final SpeakerViewHolder speakerViewHolder, final boolean showView) {
        // GONE collapses the volume container so it takes no space in the row.
        final int visible = showView ? View.VISIBLE : View.GONE;
        speakerViewHolder.mRlControlsContainer.setVisibility(visible);
    }

    private void showHidePlayPauseOptions(final SpeakerViewHolder speakerViewHolder, final boolean showView) {
        // INVISIBLE keeps the play and pause buttons' space, so the row layout doesn't shift when
        // they appear.
        final int visible = showView ? View.VISIBLE : View.INVISIBLE;
        speakerViewHolder.mRbAudioPlay.setVisibility(visible);
        speakerViewHolder.mRbAudioPause.setVisibility(showView ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Widgets of one row, looked up once on inflate and kept in the row's tag.
     */
    private static class SpeakerViewHolder {
        CheckBox mCbSpeaker;
        TextView mTvSpeakerName;
        RelativeLayout mRlControlsContainer;
        SeekBar mSbVolume;
        RadioButton mRbAudioPause;
        RadioButton mRbAudioPlay;
        ImageView mIvVolumeDown;
        ImageView mIvVolumeUp;
    }
}
