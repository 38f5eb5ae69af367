/*
 * Lists the audio preset types the builder's current button can use, marks the one stored in the
 * builder's dirty Sonos preset, and routes a tap to the matching editor. onCreateView builds the
 * holder and the list, then sets up the builder host header with the button's engraving and an
 * exit action. Choosing PlayOrPauseSonosRooms opens EditorAudioListeningPresetFragment, choosing
 * Nothing clears the preset in place, and any other listed type opens
 * EditorSonosSpeakerSelectionFragment for that type. Each editor is pushed onto the back stack in
 * the host's container. A separate button launches the Sonos help activity.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.SonosHelpMeChooseActivity;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.builder.BuilderTask;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.common.enums.AudioPresetType;
import com.dradalor.lutronconnect.manager.BuilderManager;

import java.util.ArrayList;

public class EditorAudioPresetFragment extends BaseDradalorFragment implements View.OnClickListener
{
	private static final String LOGGER_TAG = "EditorAudioPresetFragment";
	private ListView mListView;
	private SonosPresetHolder mSonosPreset;
	/**
	 * The row that shows the checkmark; the adapter compares it by reference, so it must be the
	 * same instance that sits in the list.
	 */
	private AudioPreset mSelectedPreset;

	/**
	 * One list row; showChevron is always the opposite of showHeader, so the header row has no
	 * chevron and every other row has one.
	 */
	private class AudioPreset
	{
		public final AudioPresetType presetType;
		public final boolean showHeader;
		public final boolean showChevron;

		public AudioPreset(AudioPresetType presetType, boolean showHeader)
		{
			this.presetType = presetType;
			this.showHeader = showHeader;
			this.showChevron = !showHeader;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.layout_editor_audio_preset_list_fragment, container, false);

		configureToolbar(view, true);

        mListView = (ListView) view.findViewById(R.id.editor_audio_preset_list);

		View helpChooseBtn = view.findViewById(R.id.tv_help_choose);
		helpChooseBtn.setOnClickListener(this);

		// Rebuilt from the builder's dirty preset each time the view is created; this must happen
		// before loadAudioPresetTypes reads the holder's type.
		mSonosPreset = new SonosPresetHolder(BuilderManager.getInstance().getDirtySonosPreset());
		loadAudioPresetTypes();

        setupHeader();

		return view;
	}

    @Override
    public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		BuilderManager.getInstance().configureBuildHostToolbar(menu);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstance)
	{
		// Nothing is saved here; after recreation the selection is read again from BuilderManager
		// in onCreateView.
		super.onSaveInstanceState(savedInstance);
	}

	@Override
	public void setupHeader()
	{
		configureHeaderAndFooter();
	}

	private void loadAudioPresetTypes()
	{
		ArrayList<AudioPreset> audioPresets = new ArrayList<>();
		AudioPresetListAdapter audioPresetListAdapter = new AudioPresetListAdapter(getActivity(), R.layout.layout_editor_audio_preset_row, audioPresets);
		mListView.setAdapter(audioPresetListAdapter);

		// Read once to find which row starts checked; if the stored type is one of the skipped
		// types below, no row is checked at first.
		AudioPresetType selectedAudioPreset = mSonosPreset.getAudioPresetType();

		for (final AudioPresetType type : AudioPresetType.values())
		{
			// AudioPico and RaiseLower are not offered in this list.
			if (type == AudioPresetType.AudioPico || type == AudioPresetType.RaiseLower)
			{
				continue;
			}

			// Only Nothing is built as a header row: for example, Nothing gets a separator and no
			// chevron, while PlayOrPauseSonosRooms gets a chevron and no separator.
			AudioPreset preset = new AudioPreset(type, type == AudioPresetType.Nothing);
			if (selectedAudioPreset == type)
			{
				mSelectedPreset = preset;
			}

			// The adapter was given this same list, so rows added after setAdapter still show.
			audioPresets.add(preset);
		}


		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The selection is stored before notifyDataSetChanged, so the redraw moves the
				// checkmark to the tapped row.
				mSelectedPreset = (AudioPreset) mListView.getAdapter().getItem(position);

				AudioPresetListAdapter audioPresetListAdapter = (AudioPresetListAdapter) parent.getAdapter();
				audioPresetListAdapter.notifyDataSetChanged();
				AudioPresetType selectedAudioPresetType = mSelectedPreset.presetType;

				if (selectedAudioPresetType == AudioPresetType.PlayOrPauseSonosRooms)
				{
					navigateToSelectionScreen(new EditorAudioListeningPresetFragment());
				}
				else if (selectedAudioPresetType == AudioPresetType.Nothing)
				{
					// Nothing has no detail screen: it clears the holder's Sonos info, and the
					// user stays on this list.
					mSonosPreset.clearSonosPresetInfo();
				}
				else
				{
					navigateToSelectionScreen(EditorSonosSpeakerSelectionFragment.newInstance(selectedAudioPresetType));
				}
			}
		});
	}

	private class AudioPresetListAdapter extends ArrayAdapter<AudioPreset>
	{
		private final ArrayList<AudioPreset> items;

		public AudioPresetListAdapter(Context context, int textViewResourceId, ArrayList<AudioPreset> items)
		{
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
            AudioPreset audioPresetListItem;

            // Rows are reused from convertView when one is given; for a non-null item each view
            // below is set on every call, so a recycled row does not keep an old checkmark,
            // separator or chevron.
            if (view == null)
            {
	            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.layout_editor_audio_preset_row, parent, false);
            }

	        audioPresetListItem = items.get(position);

	        if (audioPresetListItem != null)
	        {
		        view.setTag(audioPresetListItem);

		        TextView audioPresetTypeStr = (TextView) view.findViewById(R.id.audio_preset_name);
		        if (audioPresetTypeStr != null)
		        {
			        audioPresetTypeStr.setText(audioPresetListItem.presetType.toString());
		        }

		        ImageView audioImageStatus = (ImageView) view.findViewById(R.id.audio_preset_checkmark);
		        if (audioImageStatus != null)
		        {
			        // AudioPreset does not override equals, so this is a reference check against
			        // mSelectedPreset.
			        if (audioPresetListItem.equals(mSelectedPreset))
			        {
				        audioImageStatus.setVisibility(View.VISIBLE);
			        }
			        else
			        {
				        audioImageStatus.setVisibility(View.INVISIBLE);
			        }
		        }

		        TextView separator = (TextView) view.findViewById(R.id.audio_preset_row_separator);
		        if (separator != null)
		        {
			        if (audioPresetListItem.showHeader)
			        {
				        separator.setVisibility(View.VISIBLE);
			        }
			        else
			        {
				        separator.setVisibility(View.GONE);
			        }
		        }

		        ImageView nextChevron = (ImageView) view.findViewById(R.id.audio_preset_chevron);
		        if (nextChevron != null)
		        {
			        if (audioPresetListItem.showChevron)
			        {
				        nextChevron.setVisibility(View.VISIBLE);
			        }
			        else
			        {
				        // INVISIBLE rather than GONE keeps the chevron's space in the row layout.
				        nextChevron.setVisibility(View.INVISIBLE);
			        }
		        }
	        }

            return view;
		}
	}

	private void configureHeaderAndFooter()
	{
		BuilderConstant.BuilderUiHost uiHost = BuilderManager.getInstance().getCurrentUIHost();
		// The header shows the engraving of the builder's current button, so a current button must
		// be set before this screen opens.
		String currEngraving = BuilderManager.getInstance().getCurrentButton().getEngraving();
        uiHost.setHeaderText(currEngraving);
		// In EditEvent mode the header's click runs a BuilderTask; when that task calls
		// exitBuilder, the builder session is cancelled and the activity is finished.
		uiHost.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, new BuilderConstant.BuilderClickListener()
		{
			@Override
			public void doOnClick()
			{
				final BuilderTask backTask = new BuilderTask((AppCompatActivity) getActivity())
				{
					@Override
					public void exitBuilder()
					{
						BuilderManager.getInstance().cancelSession();
						getActivity().finish();
					}

				};

				backTask.execute();
			}
		});

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.tv_help_choose:
				AppLog.i(LOGGER_TAG, "Help me choose selected");
				Intent helpMeChooseIntent = new Intent(getActivity(), SonosHelpMeChooseActivity.class);
				startActivity(helpMeChooseIntent);
				break;

			default:
				break;
		}
	}

	private void navigateToSelectionScreen(Fragment nextFragment)
	{
		BuilderConstant.BuilderUiHost builderUiHost = BuilderManager.getInstance().getCurrentUIHost();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// Replaces the content of the host's fragment container and adds the step to the back
		// stack, so back returns to this list.
		transaction.replace(builderUiHost.getFragmentContainerID(), nextFragment);
		transaction.addToBackStack(null);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
	}
}
