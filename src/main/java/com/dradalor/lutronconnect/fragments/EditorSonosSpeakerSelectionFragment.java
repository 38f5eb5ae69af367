/*
 * Lets the user choose Sonos speakers for one audio preset type given in the fragment arguments.
 * On creation it wraps BuilderManager's dirty Sonos preset in a SonosPresetHolder and lists the
 * speakers SonosCommunicationManager reports as valid for that holder. The adapter calls back on
 * select and unselect, which add or remove assignments in the holder. Create the fragment through
 * newInstance, because setupHeader dereferences the preset type.
 */
package com.dradalor.lutronconnect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.adapter.SonosSpeakerSelectionAdapter;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.common.enums.AudioPresetType;
import com.dradalor.lutronconnect.listener.SonosSpeakerSelectionListener;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.model.sonos.SonosSpeaker;
import com.dradalor.uicomponents.utils.ViewUtils;

import java.util.List;

/***
 * Fragment for selecting speakers for a specific preset.
 */
public class EditorSonosSpeakerSelectionFragment extends BaseDradalorFragment implements SonosSpeakerSelectionListener {

    private static final String SELECTED_PRESET_KEY = "selected_option_key";

    private AudioPresetType mAudioPresetType;
    private SonosPresetHolder mSonosPreset;

    /**
     * Stores the preset type as a serializable argument so it survives recreation and is read back
     * in onCreate.
     */
    public static EditorSonosSpeakerSelectionFragment newInstance(final AudioPresetType preset) {
        final EditorSonosSpeakerSelectionFragment fragment = new EditorSonosSpeakerSelectionFragment();
        final Bundle args = new Bundle();
        args.putSerializable(SELECTED_PRESET_KEY, preset);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);

        // The preset type is read before the holder is built, and both are ready before
        // onViewCreated hands them to the adapter.
        getSelectedPresetTypeFromArgs();

        // A new holder is built on every onCreate from the builder's current dirty preset.
        mSonosPreset = new SonosPresetHolder(BuilderManager.getInstance().getDirtySonosPreset());
    }

    private void getSelectedPresetTypeFromArgs(){
        final Bundle args = getArguments();
        // Without arguments the type stays null, and setupHeader would then throw on toString.
        if(args != null){
            mAudioPresetType = (AudioPresetType)args.getSerializable(SELECTED_PRESET_KEY);
        }
    }

    @Override
    public void setupHeader() {
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // The preset type's toString is formatted into the title string resource.
            String presetType = mAudioPresetType.toString();
            actionBar.setTitle(String.format(
                    getString(R.string.sonos_speaker_selection_title),
                    presetType
                    ));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mRootView = inflater.inflate(R.layout.layout_editor_speaker_selection_fragment, container, false);
        configureToolbar(mRootView, true);
        return mRootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        BuilderManager.getInstance().configureBuildHostToolbar(menu);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        setupHeader();

        final ListView speakerList = (ListView) rootView.findViewById(R.id.lv_speaker_selection);
        speakerList.setBackgroundColor(ViewUtils.getColorFromAttributes(getActivity(),R.attr.dradalorBackgroundOpaque));
        // The adapter gets this fragment as its selection listener plus the holder and type, so
        // list taps land in onSpeakerSelect and onSpeakerUnSelect.
        speakerList.setAdapter(new SonosSpeakerSelectionAdapter(
                getActivity(),
                getSpeakerDetails(),
                this,
                mSonosPreset,
                mAudioPresetType
        ));
    }

    private List<SonosSpeaker> getSpeakerDetails(){
       // The valid speakers are fetched once, when the view is created, and are filtered against
       // the holder.
       return SonosCommunicationManager.getInstance().getValidSpeakers(mSonosPreset);
    }

    @Override
    public void onSpeakerSelect(final SonosSpeaker speaker) {
        // Selecting adds the speaker to the assignment for this fragment's preset type.
        mSonosPreset.addSpeakerToAssignmentForAudioPresetType(speaker, mAudioPresetType);
    }

    @Override
    public void onSpeakerUnSelect(final SonosSpeaker speaker) {
        // Unselecting removes the speaker from the holder's assignments; this call does not take
        // the preset type.
        mSonosPreset.removeSpeakerFromAssignments(speaker);
    }
}
