package com.dradalor.lutronconnect.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.common.enums.AudioPresetType;
import com.dradalor.lutronconnect.listener.SonosSpeakerSelectionListener;
import com.dradalor.model.sonos.SonosSpeaker;

import java.util.List;

/**
 * Single-choice speaker list. At most one row is checked, at mSelectedSpeakerPos, and tapping the
 * checked row clears the choice.
 */
public class SonosSpeakerSelectionAdapter extends ArrayAdapter<SonosSpeaker> {
    private final Context mContext;
    private boolean mShowChevron;
    private static class ViewHolder {
        TextView mSpeakerName;
        ImageView mCheckIcon;
    }
    private static final int NO_SELECTED_ITEM = -1;
    /**
     * A position in the list, or NO_SELECTED_ITEM when nothing is chosen.
     */
    private int mSelectedSpeakerPos = NO_SELECTED_ITEM;

    private final AudioPresetType mAudioPresetType;

    private final SonosSpeakerSelectionListener mSonosSpeakerSelectionListener;

    private final SonosPresetHolder mSonosPresetHolder;

    public SonosSpeakerSelectionAdapter(final Context context, final List<SonosSpeaker> speakersList,
                                        final SonosSpeakerSelectionListener sonosSpeakerSelectionListener,
                                        final SonosPresetHolder sonosPresetHolder,
                                        final AudioPresetType audioPresetType) {
        super(context, 0, speakersList);
        mContext = context;
        mSonosSpeakerSelectionListener = sonosSpeakerSelectionListener;
        mSonosPresetHolder = sonosPresetHolder;
        mAudioPresetType = audioPresetType;
        setInitialSelectedSpeakerPosition(speakersList);
    }

    /**
     * This function sets the position of the sonos speaker which is already associated with
     * current preset. When we open the editor screen for an existing preset, the speaker
     * associated with the preset should be selected, so if we have a new preset, this position
     * should be -1 ie {@link SonosSpeakerSelectionAdapter#NO_SELECTED_ITEM}
     *
     * @param speakersList list of speakers from where selected speaker position needs to be found.
     *                     This should be same as the one passed to the UI through this class.
     */
    private void setInitialSelectedSpeakerPosition(final List<SonosSpeaker> speakersList) {
        // If the current preset is for the same preset type for which we are viewing this UI
        // then the 'Assigned Speaker' can be displayed here, if we are viewing the UI for
        // different audio preset type ie if its 'Sonos' and assigned preset is for 'Audio Pico'
        // then 'Assigned Speaker' should not be displayed.
        if (mSonosPresetHolder.getAudioPresetType() == mAudioPresetType ||
                mAudioPresetType == AudioPresetType.AudioPico) {
            // The first speaker that has an assignment in the preset holder is chosen; if none
            // does, the position stays NO_SELECTED_ITEM.
            int loop = 0;
            for (final SonosSpeaker sonosSpeaker : speakersList) {
                if (mSonosPresetHolder.getAssignmentForSpeaker(sonosSpeaker) != null) {
                    mSelectedSpeakerPos = loop;
                    return;
                }
                loop++;
            }
        } else {
            mSelectedSpeakerPos = NO_SELECTED_ITEM;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_editor_audio_preset_row, parent, false);
            holder = new ViewHolder();
            holder.mSpeakerName = convertView.findViewById(R.id.audio_preset_name);
            holder.mCheckIcon = convertView.findViewById(R.id.audio_preset_checkmark);
            // The chevron is hidden only when the row view is first inflated, so showChevron must
            // be called before rows are created or existing rows keep the old state.
            if(!mShowChevron){
                convertView.findViewById(R.id.audio_preset_chevron).setVisibility(View.GONE);
            }
            convertView.findViewById(R.id.audio_preset_row_separator).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SonosSpeaker sonosSpeaker = getItem(position);

        holder.mSpeakerName.setText(sonosSpeaker.getName());
        // INVISIBLE, not GONE, so the row layout stays the same whether or not it is checked.
        if (mSelectedSpeakerPos == position) {
            holder.mCheckIcon.setVisibility(View.VISIBLE);
        } else {
            holder.mCheckIcon.setVisibility(View.INVISIBLE);
        }

        // Select and Unselect
        convertView.setOnClickListener(getSelectionListener(position, sonosSpeaker));

        return convertView;
    }

    private View.OnClickListener getSelectionListener(final int position,
                                                      final SonosSpeaker sonosSpeaker) {
        // The selection is toggled first and then compared. If the position is still selected
        // after the toggle, the tap selected it; otherwise the tap cleared it and the listener
        // gets onSpeakerUnSelect.
        return v -> {
            // Update the selected Speaker position. If the currently selected item is tapped,
            // then it will be unselected, else current selected item is updated.
            setSelectedSpeakerPos(position);
            if (position == mSelectedSpeakerPos) {
                mSonosSpeakerSelectionListener.onSpeakerSelect(sonosSpeaker);
            } else {
                mSonosSpeakerSelectionListener.onSpeakerUnSelect(sonosSpeaker);
            }
        };
    }

    private void setSelectedSpeakerPos(final int position) {
        // Tapping the current selection clears it, and tapping another row moves the selection
        // there; all rows are redrawn so the old check mark disappears.
        mSelectedSpeakerPos = (mSelectedSpeakerPos == position) ? NO_SELECTED_ITEM : position;
        notifyDataSetChanged();
    }

    public void showChevron() {
        mShowChevron = true;
    }
}
