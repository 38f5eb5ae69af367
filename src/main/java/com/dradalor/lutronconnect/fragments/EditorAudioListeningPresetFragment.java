/*
 * Edits the play-or-pause-rooms Sonos preset held by the builder: which speakers play (each with a
 * starting volume), which speakers pause, and which favorite plays. onCreate wraps the builder's
 * dirty preset in a SonosPresetHolder, onViewCreated finds and wires the views and draws them, and
 * taps open a favorites or speakers dialog with this fragment as its listener. Speaker and station
 * callbacks change the holder and then redraw the part of the screen they affect. This fragment
 * gives the favorite row a click listener only while at least one speaker is set to play. Back is
 * blocked while the holder reports the play assignment as invalid.
 */
package com.dradalor.lutronconnect.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.common.enums.AudioPresetType;
import com.dradalor.lutronconnect.dialog.SonosFavoritesDialog;
import com.dradalor.lutronconnect.dialog.SonosSpeakersDialog;
import com.dradalor.lutronconnect.listener.SonosSpeakerConfigListener;
import com.dradalor.lutronconnect.listener.SonosStationListener;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.model.sonos.SonosFavorite;
import com.dradalor.model.sonos.SonosPlayAssignmentInfo;
import com.dradalor.model.sonos.SonosSpeaker;

public class EditorAudioListeningPresetFragment extends BaseDradalorFragment implements View.OnClickListener, SonosStationListener, SonosSpeakerConfigListener
{
	/**
	 * Also used as the fragment tag for every dialog shown through showFragmentDialog.
	 */
	private static final String TAG = "EditorAudioListeningPresetFragment";
	private View mFavoriteView;
	private View mSpeakerSelectedView;
	private View mNoSpeakersSelectedView;
	/**
	 * Every edit made on this screen goes through this holder; it is built in onCreate, so it
	 * exists before onViewCreated draws the views.
	 */
	private SonosPresetHolder mSonosPreset;
    private TextView mTvFavoriteHeader;
    private TextView mTvFavorite;
    private TextView mSpeakersToPlay;
    private TextView mSpeakersToPause;
    private TextView mChooseFavorite;
    private TextView mEditFavorite;

    /**
     * Dialog of the last config dialog opened; showFragmentDialog dismisses it before showing the
     * next one, so two config dialogs are not stacked.
     */
    private Dialog mSonosConfigDialog;

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        mSonosPreset = new SonosPresetHolder(BuilderManager.getInstance().getDirtySonosPreset());
    }

    @Override
    public void setupHeader()
    {
        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionbar != null)
        {
            actionbar.setTitle(getString(R.string.sonos_play_or_pause_rooms));
        }
    }

	@Override
	public boolean handleBack()
	{
		// Returning true consumes the back press, so the user stays here with an error until the
		// assignment is valid; false lets normal back navigation run.
		if (!isPresetValid())
		{
			GUIHelper.makeGenericDialogWindow(getActivity(), getString(R.string.sonos_no_favorite_error));
			return true;
		}

		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_editor_audio_listenening_preset_fragment, container, false);

		configureToolbar(view, true);
		return view;
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        BuilderManager.getInstance().configureBuildHostToolbar(menu);
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		setupHeader();

		// The favorite row gets no click listener here; enableFavoriteView attaches it only when a
		// speaker is set to play.
		mFavoriteView = view.findViewById(R.id.rl_favorite_sonos_station);
        mTvFavoriteHeader = (TextView)view.findViewById(R.id.tv_title_to_play);
		mSpeakerSelectedView = view.findViewById(R.id.rl_speaker_container);
		// Both speaker containers open the same speakers dialog; showPlayPausePresetInfo keeps
		// only one of them visible at a time.
		mSpeakerSelectedView.setOnClickListener(this);

		mNoSpeakersSelectedView = view.findViewById(R.id.rl_no_speaker_selected_container);
		mNoSpeakersSelectedView.setOnClickListener(this);

		mTvFavorite = (TextView) view.findViewById(R.id.tv_favorite);
		mSpeakersToPlay = (TextView) view.findViewById(R.id.tv_to_play);
		mSpeakersToPause = (TextView) view.findViewById(R.id.tv_to_pause);
        mChooseFavorite = (TextView)view.findViewById(R.id.tv_choose_favorite);
        mEditFavorite = (TextView)view.findViewById(R.id.tv_edit_favorite);

		// Draws the initial state from the holder; it must run after the lookups above, or the
		// draw methods would use null view fields.
		setAudioPresetInfo();
	}

	@Override
	public void onClick(View v)
	{
		DialogFragment dialog;

		switch (v.getId())
		{
			case R.id.rl_favorite_sonos_station:
				// The current favorite's href is passed to the dialog, or an empty string when no
				// favorite is set.
				dialog = SonosFavoritesDialog.newInstance(mSonosPreset.getFavoriteToPlay() != null ? mSonosPreset.getFavoriteToPlay().getHref() : "");
				((SonosFavoritesDialog) dialog).setStationListener(this);
				showFragmentDialog(dialog);
				// Runs the show transaction now so getDialog below returns the created Dialog;
				// while the transaction is still pending getDialog gives null, and the next
				// showFragmentDialog would have nothing to dismiss.
				getFragmentManager().executePendingTransactions();
                mSonosConfigDialog = ((SonosFavoritesDialog) dialog).getDialog();
				break;

			case R.id.rl_speaker_container:
			case R.id.rl_no_speaker_selected_container:
				dialog = new SonosSpeakersDialog();
				((SonosSpeakersDialog) dialog).setSpeakerConfigListener(this);
				showFragmentDialog(dialog);
				getFragmentManager().executePendingTransactions();
                mSonosConfigDialog = ((SonosSpeakersDialog) dialog).getDialog();
				break;

			default:
				break;
		}
	}

	private void showFragmentDialog(DialogFragment dialogFragment)
	{
        // Closes any config dialog still open from an earlier tap before the new one is shown.
        GUIHelper.safelyDismissDialog(mSonosConfigDialog);
		dialogFragment.show(getFragmentManager(), TAG);
	}

	private void setAudioPresetInfo()
	{
		// Order matters: showPlayPausePresetInfo may call disableFavoriteView, which hides the
		// favorite text that showFavoriteStation just set; in the reverse order a favorite would
		// stay shown while no speaker plays.
		showFavoriteStation();
		showPlayPausePresetInfo();
	}

	private void showPlayPausePresetInfo()
	{
		// Only the PlayOrPauseSonosRooms type shows the speaker summary; any other type, or a null
		// holder, shows the no-speakers container and locks the favorite row.
		if (mSonosPreset != null && mSonosPreset.getAudioPresetType() == AudioPresetType.PlayOrPauseSonosRooms)
		{
			mSpeakerSelectedView.setVisibility(View.VISIBLE);
			mNoSpeakersSelectedView.setVisibility(View.GONE);

            String noneSelected = getString(R.string.none);
			String speakerToPlayStr = mSonosPreset != null ? this.mSonosPreset.namesOfSpeakersToPlay(this.getContext()) : noneSelected;
			mSpeakersToPlay.setText(speakerToPlayStr);

			String speakersToPauseStr = mSonosPreset != null ? mSonosPreset.namesOfSpeakersToPause(this.getContext()) : noneSelected;
			mSpeakersToPause.setText(speakersToPauseStr);

            // A play list equal to the none string means no speaker will play, so choosing a
            // favorite is disabled; otherwise the row is enabled and the favorite is redrawn,
            // because an earlier disableFavoriteView may have hidden it.
            if (speakerToPlayStr.equals(noneSelected))
            {
                disableFavoriteView();
            }
            else
            {
                enableFavoriteView();
                showFavoriteStation();
            }
		}
		else
		{
			mSpeakerSelectedView.setVisibility(View.GONE);
			mNoSpeakersSelectedView.setVisibility(View.VISIBLE);
            disableFavoriteView();
		}
	}

	private void showFavoriteStation()
	{
        String none = getString(R.string.none);
		String favoriteToPlay = (mSonosPreset != null ? mSonosPreset.getFavoriteToPlayText(getContext()) : none);

        // Example: with no favorite the holder's text equals R.string.none, so the choose label
        // shows and the favorite name and edit label are hidden; with a favorite, its text shows
        // next to the edit label.
        if (favoriteToPlay.equals(none))
        {
            mEditFavorite.setVisibility(View.INVISIBLE);
            mChooseFavorite.setVisibility(View.VISIBLE);
            mTvFavorite.setVisibility(View.INVISIBLE);
        }
        else
        {
            mEditFavorite.setVisibility(View.VISIBLE);
            mChooseFavorite.setVisibility(View.INVISIBLE);
            mTvFavorite.setVisibility(View.VISIBLE);
            mTvFavorite.setText(favoriteToPlay);
        }
	}

    private void disableFavoriteView()
    {
        // Clearing the listener is what stops the favorites dialog from opening; setEnabled on the
        // labels below only changes how they look.
        mFavoriteView.setOnClickListener(null);
        mEditFavorite.setVisibility(View.INVISIBLE);
        mChooseFavorite.setVisibility(View.VISIBLE);
        mChooseFavorite.setEnabled(false);
        mTvFavoriteHeader.setEnabled(false);
        mTvFavorite.setVisibility(View.INVISIBLE);
    }

    private void enableFavoriteView()
    {
        // Visibility of the favorite labels is left to showFavoriteStation, which the caller runs
        // right after this.
        mFavoriteView.setOnClickListener(this);
        mChooseFavorite.setEnabled(true);
        mTvFavoriteHeader.setEnabled(true);
    }

	@Override
	public void onStationSelected(SonosFavorite sonosFavorite)
	{
		mSonosPreset.setFavoriteToPlay(sonosFavorite);
		showFavoriteStation();
	}

	@Override
	public void onStationUnselected(SonosFavorite station)
	{
		mSonosPreset.removeFavoriteToPlay();
		showFavoriteStation();
	}

	@Override
	public void onSpeakerSelect(SonosSpeaker speaker, int initialVolume)
	{
		// onSpeakerSelect and onSpeakerPlay do the same thing: add the speaker to the play
		// assignment with its starting volume, then redraw.
		mSonosPreset.addSpeakerToSonosPlayAssignment(speaker, initialVolume);
		showPlayPausePresetInfo();
	}

	@Override
	public void onSpeakerUnSelect(SonosSpeaker speaker)
	{
		mSonosPreset.removeSpeakerFromAssignments(speaker);
		showPlayPausePresetInfo();
	}

	@Override
	public void onSpeakerPlay(SonosSpeaker sonosSpeaker, int initialVolume)
	{
		mSonosPreset.addSpeakerToSonosPlayAssignment(sonosSpeaker, initialVolume);
		showPlayPausePresetInfo();
	}

	@Override
	public void onSpeakerPause(SonosSpeaker sonosSpeaker)
	{
		// The redraw refreshes both name lists and whether the favorite row is locked.
		mSonosPreset.addSpeakerToPauseAssignment(sonosSpeaker);
		showPlayPausePresetInfo();
	}

    @Override
    public void onVolumeChange(SonosSpeaker speaker, int newVolume)
    {
        // Only a speaker that already has a play assignment gets the new volume; for any other
        // speaker the change is dropped, and no view is redrawn.
        SonosPlayAssignmentInfo assignmentInfo = mSonosPreset.getSonosPlayAssignmentInfoForSpeaker(speaker);
        if (assignmentInfo != null)
        {
            assignmentInfo.setVolume(newVolume);
        }
    }

    private boolean isPresetValid()
    {
    	// A null holder counts as valid, so back is not blocked in that case; otherwise the
    	// holder's own check decides.
    	return mSonosPreset == null || mSonosPreset.isSonosPlayAssignmentValid();
    }
}
