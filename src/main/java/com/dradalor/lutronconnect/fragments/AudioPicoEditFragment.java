/*
 * Lets the user pick which Sonos speaker an audio Pico device controls during a builder session.
 * onCreate takes the device from BuilderManager. onViewCreated loads the device's cached
 * programming from SonosCommunicationManager, or builds a fresh holder, then fills a list with the
 * speakers valid for the builder's dirty preset. Each select or unselect writes the choice back
 * into BuilderManager. The header's EditEvent action runs a BuilderTask that cancels the session
 * and closes the host activity.
 */
package com.dradalor.lutronconnect.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.builder.BuilderTask;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.adapter.SonosSpeakerSelectionAdapter;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.common.enums.AudioPresetType;
import com.dradalor.lutronconnect.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronconnect.communication.audio.AudioPicoProgrammingHolder;
import com.dradalor.lutronconnect.listener.SonosSpeakerSelectionListener;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.model.sonos.SonosPresetInfo;
import com.dradalor.model.sonos.SonosSpeaker;

import java.util.List;

public class AudioPicoEditFragment extends EditorFragment implements SonosSpeakerSelectionListener {
	private static final String LOGGER_TAG = "AudioPicoEditFragment";
	private static final String EDIT_TYPE = "Audio Pico Editing Type";

	private Device mAudioPico;
	private TextView mTvTitle;

	private AudioPicoProgrammingHolder mAudioPicoProgrammingHolder;
	/**
	 * Set when exitFragment runs with no attached activity; onResume then retries the exit.
	 */
	private boolean mIsGoToPreviousScreen;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);

		mAudioPico = BuilderManager.getInstance().getAudioPicoToUpdate();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mIsGoToPreviousScreen) {
			AppLog.i(LOGGER_TAG, "onResume() - Goto previous screen");
			exitFragment();
		}
	}

	@Override
	public void setupHeader() {
		String title = getString(R.string.sonos_audio_pico_select_speaker);
		mTvTitle.setText(title);
		configureHeaderAndFooter();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView;
		rootView = inflater.inflate((R.layout.layout_editor_speaker_selection_fragment), container, false);
		configureToolbar(rootView, false);
		return rootView;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		BuilderManager.getInstance().configureBuildHostToolbar(menu);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTvTitle = view.findViewById(R.id.tv_speaker_selection_title);
		setupHeader();
		mAudioPicoProgrammingHolder = SonosCommunicationManager.getInstance().getCachedAudioPicoProgramming(mAudioPico.getUUID());
		// With no cached programming, a new holder is built from the device and the speaker to
		// control is left untouched. With cached programming, the previously assigned speaker
		// becomes BuilderManager's speaker to control.
		if (mAudioPicoProgrammingHolder == null) {
			mAudioPicoProgrammingHolder = new AudioPicoProgrammingHolder(mAudioPico);
		} else {
			BuilderManager.getInstance().setAudioPicoSpeakerToControl(mAudioPicoProgrammingHolder.getAssignedSpeaker());
		}
		showSpeakerList(view);
	}

	private void showSpeakerList(View view) {
		ListView listView = (ListView) view.findViewById(R.id.lv_speaker_selection);
		// The adapter gets the programming's first preset wrapped in a SonosPresetHolder, and this
		// fragment as its selection listener. The speakers themselves are filtered against the
		// builder's dirty preset instead.
		SonosPresetInfo presetInfo = mAudioPicoProgrammingHolder.getFirstPresetInfo();
		List<SonosSpeaker> speakerList = getSpeakerDetails();
		// For a null or empty list only an error is logged and no adapter is set, so the list view
		// stays empty.
		if (GeneralHelper.isCollectionNullOrEmpty(speakerList)) {
			AppLog.e(LOGGER_TAG, "No speaker found");
		} else {
			listView.setAdapter(new SonosSpeakerSelectionAdapter(getActivity(), speakerList, this,
					new SonosPresetHolder(presetInfo), AudioPresetType.AudioPico));
		}
	}

	private List<SonosSpeaker> getSpeakerDetails() {
		SonosPresetHolder dirtySonosPresetHolder = new SonosPresetHolder(BuilderManager.getInstance().getDirtySonosPreset());
		return SonosCommunicationManager.getInstance().getValidSpeakers(dirtySonosPresetHolder);
	}

	@Override
	public void onSpeakerSelect(SonosSpeaker speaker) {
		BuilderManager.getInstance().setAudioPicoSpeakerToControl(speaker);
	}

	@Override
	public void onSpeakerUnSelect(SonosSpeaker speaker) {
		// Clears the speaker to control no matter which speaker was unselected.
		BuilderManager.getInstance().setAudioPicoSpeakerToControl(null);
	}

	@Override
	protected void goBackToPreviousScreen() {
		exitFragment();
	}

	@Override
	protected String getEditType() {
		return EDIT_TYPE;
	}

	@Override
	protected boolean handlePreviousFragmentInstance() {
		return false;
	}

	@Override
	protected void configureHeaderAndFooter() {
		super.configureHeaderAndFooter();
		// Runs the parent setup and then sets an empty header text, which also installs the
		// EditEvent mode and its click action.
		setHeaderText("");
	}

	@Override
	protected void setHeaderText(String text) {
		// The text goes to the builder's current UI host, not to this fragment's views. Clicking
		// the header action runs a BuilderTask whose exitBuilder cancels the builder session
		// before the activity is finished.
		BuilderConstant.BuilderUiHost builderUiHost = BuilderManager.getInstance().getCurrentUIHost();
		builderUiHost.setHeaderText(text);
		builderUiHost.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener() {
			@Override
			public void doOnClick() {
				new BuilderTask((AppCompatActivity) AudioPicoEditFragment.this.getActivity()) {
					@Override
					public void exitBuilder() {
						BuilderManager.getInstance().cancelSession();
						AudioPicoEditFragment.this.exitFragment();
					}
				}.execute();
			}
		});
	}

	/**
	 * Finishing the host activity is how this screen exits; goBackToPreviousScreen, onResume and
	 * the builder exit action all end here. When the fragment is detached, the exit waits in
	 * mIsGoToPreviousScreen until the next onResume.
	 */
	private void exitFragment() {
		Activity activity = getActivity();
		if (activity != null) {
			activity.finish();
		} else {
			mIsGoToPreviousScreen = true;
			AppLog.e(LOGGER_TAG, "Null activity when goGoBackToPreviousScreen called in AudioPicoEditFragment!!");
		}
	}

	@Override
	protected void fire() {

	}

	@Override
	protected void goToAddRemoveZones() {

	}

	@Override
	protected void goToAudioPresetPicker() {

	}

	@Override
	protected void loadDomainObject() throws NullProgrammableObjectException {

	}
}
