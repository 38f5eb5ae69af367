/*
 * Drives the level editor screen for the keypad button that BuilderManager holds as current,
 * showing one of two layouts depending on the button's edit type. The normal layout lists light,
 * shade, speaker, fan and misc zone rows plus the button type. The audio raise/lower layout lets
 * the user pick one Sonos speaker. Sonos data arrives through a chain of async tasks: favorite
 * household, then speakers and favorites, then the programming for the button's preset, which is
 * stored in mSonosPresetInfo and in BuilderManager. The inflated view is kept and reused, and two
 * fetch flags let later calls skip tasks that already succeeded.
 */
package com.dradalor.lutronconnect.fragments.leveleditor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.builder.BuilderTask;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.FireHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.asynctask.sonos.GetSonosFavoriteHouseholdAsyncTask;
import com.dradalor.lutronconnect.common.asynctask.sonos.GetSonosProgrammingAsyncTask;
import com.dradalor.lutronconnect.common.asynctask.sonos.GetSonosSpeakerAndFavoritesAsyncTask;
import com.dradalor.lutronconnect.common.audio.SonosPresetHolder;
import com.dradalor.lutronconnect.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronconnect.communication.audio.SonosPresetDownloadHolder;
import com.dradalor.lutronconnect.communication.audio.SonosSpeakersAndFavorites;
import com.dradalor.lutronconnect.dialog.SonosSingleSpeakerDialog;
import com.dradalor.lutronconnect.fragments.EditorAudioPresetFragment;
import com.dradalor.lutronconnect.fragments.EditorFragment;
import com.dradalor.lutronconnect.listener.SonosSpeakerSelectionListener;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.model.sonos.SonosHousehold;
import com.dradalor.model.sonos.SonosPresetInfo;
import com.dradalor.model.sonos.SonosSpeaker;
import com.dradalor.uicomponents.utils.ViewUtils;

/**
 * A fragment for the main level editor screen
 *
 */
public class LevelEditorFragment extends EditorFragment implements SonosSpeakerSelectionListener {
    /**
     * Used both as the log tag and as the fragment tag when the speaker picker dialog is shown.
     */
    private final static String LOGGER_TAG = "LevelEditorFragment";
    /**
     * Captured from BuilderManager only when the view is first inflated; while it is null,
     * onViewCreated skips initUI and loadDomainObject throws.
     */
    private Button mButton;
    private TextView mButtonTypeText;
    private ImageView mInfoIcon;
    /**
     * Only one of these two layouts is visible at a time, and loadDomainObject picks which one
     * from the button's edit type.
     */
    private View mNormalEditorView;
    private View mAudioRaiseLowerView;
    /**
     * Set VISIBLE when raise/lower is enabled and INVISIBLE otherwise, so it keeps its space in
     * the layout.
     */
    private View mEnabledAudioRaiseLowerLayout;
    private Switch mEnableAudioRaiseLower;
    private TextView mSpeakerToRaiseLower;
    /**
     * Set only after a preset download succeeds and stays null until then, so speaker selection
     * and deletion do nothing before that point.
     */
    private SonosPresetInfo mSonosPresetInfo;


    /**
     * Once true, checkIfSystemHasSonos skips the household task and goes straight on; it is reset
     * to false only when a new view is inflated.
     */
    private boolean hasFetchedFavoriteHousehold;
    /**
     * Becomes true only after the preset programming downloads successfully, and then
     * getSonosSpeakersFavoritesAndProgramming goes straight to initUIForSonos.
     */
    private boolean hasFetchedSonosObjects;
    /**
     * The three task references are kept so cancelFetchAudioObjectsTask can stop them before a new
     * household fetch starts.
     */
    private GetSonosFavoriteHouseholdAsyncTask mGetSonosFavoriteHouseholdAsyncTask;
    private GetSonosSpeakerAndFavoritesAsyncTask mGetSonosSpeakerAndFavoritesAsyncTask;
    private GetSonosProgrammingAsyncTask mGetSonosProgrammingAsyncTask;
    //Build the UI only once a fragment has been completely instantiated
    private boolean mShouldInitUi = true;
    /**
     * The Dialog of the most recently shown speaker picker, dismissed by showFragmentDialog before
     * another picker is shown.
     */
    private Dialog mSonosConfigDialog;

    /**
     * Create the view
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // The inflated view is kept in mContentView, so a fragment coming back from the back stack
        // returns the same view instead of building a new one.
        if (mContentView == null ) {
            // The fetch flags are cleared only together with a fresh inflation, so cached Sonos
            // results survive a return from the back stack.
            hasFetchedFavoriteHousehold = false;
            hasFetchedSonosObjects = false;

            mContentView = inflater.inflate(R.layout.layout_level_editor_fragment,
                    container, false);
            configureToolbar(mContentView, true);

            mButton = BuilderManager.getInstance().getCurrentButton();
        } else {
            // On a reused view, onViewCreated must not run initUI again, which would attach
            // listeners twice and reset the analytics state.
            mShouldInitUi = false;
        }

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mShouldInitUi is true only on the first pass, and a missing button leaves the screen
        // unbuilt.
        if (mShouldInitUi && mButton != null) {
            initUI();
            AnalyticsHelper.getInstance().setInTweaking(true);
            AnalyticsHelper.getInstance().clearButtonEdited(getContext());
        }
    }

    /**
     * Configure the header/footer for this fragment
     */
    @Override
    protected void configureHeaderAndFooter() {
        // With a button whose engraving is empty and whose edit type is audio raise/lower, the
        // header falls back to the name of the button's parent's parent; for example, an empty
        // engraving under a grandparent named "Kitchen" gives the header "Kitchen".
        if (mButton != null) {
            String engraving = mButton.getEngraving();
            if (TextUtils.isEmpty(engraving) && mButton.getEditType() == Button.ButtonEditTypes.BUTTON_EDIT_TYPE_AUDIO_RAISE_LOWER
                    && mButton.getParent() != null && mButton.getParent().getParent() != null) {
                engraving = mButton.getParent().getParent().getName();
            }
            setHeaderText(engraving);
        }
    }

    /**
     * Load the domain object
     * @see com.dradalor.lutronconnect.fragments.EditorFragment#loadDomainObject()
     */
    @Override
    protected void loadDomainObject() throws NullProgrammableObjectException {
        // mNormalEditorView and mAudioRaiseLowerView are assigned in initUI, so this method relies
        // on initUI having run before it.
        if (mButton == null) {
            throw new NullProgrammableObjectException();
        }
        // area stays null when the system is not loaded, and the zone rows are then hidden through
        // hideZoneProgramming.
        Area area = null;
        try {
            area = ProjectManager.getInstance().getDefaultProject().getRootArea();
        } catch (SystemNotLoadedException e) {
            //There is no area
            AppLog.e(LOGGER_TAG, "Unable to get Root-Area as System not loaded", e);
        }

        // Raise/lower buttons get only the Sonos speaker editor; the zone rows and button type
        // text are not filled in on this path.
        if(mButton.getEditType() == Button.ButtonEditTypes.BUTTON_EDIT_TYPE_AUDIO_RAISE_LOWER) {
            //Hide the normal editing screen
            mNormalEditorView.setVisibility(View.GONE);
            //Show the audio Raise/Lower editing screen
            mAudioRaiseLowerView.setVisibility(View.VISIBLE);

            // In demo mode no Sonos fetch is started, so the raise/lower editor stays in its
            // initial state.
            if (!ApplicationModeHelper.isDemoMode()) {
                //Check if Sonos is configured, if not, show an error to the user
                checkIfSystemHasSonos();
            }
        } else {
            //Show the normal editing screen again and hide the audio Raise/Lower option
            mNormalEditorView.setVisibility(View.VISIBLE);
            mAudioRaiseLowerView.setVisibility(View.GONE);

            // When the button can be built, a row is shown even if the button has none of that
            // zone type, provided the area has some; for example, a button with 0 lights in an
            // area with 3 lights still shows the lights row with an added count of 0.
            boolean allowNegativeValues = mButton.canBuildButton();
            // For a RadioRA2 "Toggle" button, the shades row appears only if the button already
            // has shades, regardless of the area.
            boolean isRadioRa2Toggle = (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.RADIORA2) &&
                    mButton.getButtonType().equals("Toggle");
            mLabelText.setText(mButton.getEngraving());
            if(area == null) {
                hideZoneProgramming();
            } else {
                if ((mButton.getNumberOfLights() > 0) || (allowNegativeValues && area.getNumberOfLightsInArea() > 0)) {
                    mLightsText.setText(getString(R.string.added, mButton.getNumberOfLights()));
                } else {
                    mLightsRow.setVisibility(View.GONE);
                    mLightsSeparator.setVisibility(View.GONE);
                }

                if ((mButton.getNumberOfShades() > 0) || (!isRadioRa2Toggle && allowNegativeValues && area.hasShades())) {
                    mShadesText.setText(getString(R.string.added, mButton.getNumberOfShades()));
                } else {
                    mShadesRow.setVisibility(View.GONE);
                    mShadesSeparator.setVisibility(View.GONE);
                }
                // The speakers row text is cleared and the row is left visible while the Sonos
                // check runs; the check hides the row itself if Sonos turns out to be unavailable.
                if (showSpeakersRow()) {
                    mSpeakersText.setText("");
                    checkIfSystemHasSonos();
                } else {
                    //Hide the Sonos programming option
                    hideSonosProgrammingOptions();

                }

                if ((mButton.getNumberOfFans() > 0) || (allowNegativeValues && area.getNumberOfFansInArea() > 0)) {
                    mFansText.setText(getString(R.string.added, mButton.getNumberOfFans()));
                } else {
                    mFansRow.setVisibility(View.GONE);
                    mFansSeparator.setVisibility(View.GONE);
                }

                if ((mButton.getNumberOfMiscZones() > 0) || (allowNegativeValues && area.getNumberOfMiscZonesInArea() > 0)) {
                    mMiscZonesText.setText(getString(R.string.added, mButton.getNumberOfMiscZones()));
                } else {
                    mMiscZonesRow.setVisibility(View.GONE);
                    mMiscSeparator.setVisibility(View.GONE);
                }
            }
            // Scrolls back to the top so a reused view does not open mid-list.
            mScrollView.pageScroll(View.FOCUS_UP);
            //Display button configuration details
            setButtonTypeTextValues();
        }

    }

    /**
     * Hides the Sonos Programming options in the Level Editor
     */
    private void hideSonosProgrammingOptions() {
        // A raise/lower editor has nothing to show without Sonos, so it shows an error whose OK
        // button quits the builder; other buttons just lose the speakers row.
        if (mButton.getEditType() == Button.ButtonEditTypes.BUTTON_EDIT_TYPE_AUDIO_RAISE_LOWER) {
            String message = getString(R.string.sonos_error_downloading);
            String text = getString(R.string.ok_button);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    forceQuitBuilder();
                }
            };
            GUIHelper.showAlertDialog(getActivity(), text, listener, message);
        } else {
            mSpeakersSeparator.setVisibility(View.GONE);
            mSpeakersRow.setVisibility(View.GONE);
        }

    }

    /**
     * Saves the instance state of the fragment
     * @see com.dradalor.lutronconnect.fragments.EditorFragment#onSaveInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the current button's component ID under the key "area_name".
        if (BuilderManager.getInstance().getCurrentButton() != null) {
            savedInstanceState.putInt("area_name",
                    BuilderManager.getInstance().getCurrentButton().getComponentID());
        }
    }

    /**
     * Sets up up the header for this fragment
     * @see com.dradalor.lutronconnect.fragments.EditorFragment#setupHeader()
     */
    @Override
    public void setupHeader() {
        configureHeaderAndFooter();
    }

    /**
     * Init all the UI features in the editor
     *
     * @see com.dradalor.lutronconnect.fragments.EditorFragment#initUI()
     */
    @Override
    protected void initUI() {
        super.initUI();
        // Engraving is editable only when keypad building is supported and the button allows it;
        // otherwise the row's chevron is hidden to show that it cannot be tapped.
        if (CompatibilityManager.isKeypadBuilderSupported() && mButton.canEditEngraving()) {
            mLabelRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(R.string.name_label);

                    final EditText input = new EditText(getActivity());
                    input.setText(mButton.getEngraving());
                    // The length filter caps the typed engraving at 20 characters.
                    InputFilter[] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(20);
                    input.setFilters(FilterArray);

                    // Places the cursor after the existing engraving so typing appends to it.
                    if (input.getText() != null) {
                        input.setSelection(input.getText().length());
                    }
                    builder.setView(input);

                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The engraving is written to the button as soon as OK is pressed,
                            // while Cancel leaves it unchanged.
                            mButton.setEngraving(input.getText().toString());
                            mLabelText.setText(mButton.getEngraving());
                            //Since the engraving changed, set the header again
                            configureHeaderAndFooter();
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

                    builder.show();

                }
            });
        } else {
            View chevron = mLabelRow.findViewById(R.id.label_row_chevron);
            chevron.setVisibility(View.GONE);
        }

        View buttonInfo = mContentView.findViewById(R.id.button_info_layout);
        mButtonTypeText = (TextView) (buttonInfo.findViewById(R.id.button_type_value_text));
        mInfoIcon = (ImageView) buttonInfo.findViewById(R.id.button_type_info_icon);
        // One tinted drawable is built here and reused below for the raise/lower info icon.
        Drawable infoDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_info);
        int accentColor = ViewUtils.getColorFromAttributes(getActivity(), R.attr.colorAccent);
        Drawable tintedInfoDrawable = ViewUtils.multiplyWithColor(infoDrawable, accentColor);

        mInfoIcon.setImageDrawable(tintedInfoDrawable);

        //Initialize the overrides required for Audio Raise / Lower support
        mAudioRaiseLowerView = mContentView.findViewById(R.id.layout_audio_raise_lower_editor);
        mNormalEditorView = mContentView.findViewById(R.id.layout_button_editor);

        // The listener below uses mEnabledAudioRaiseLowerLayout, which is assigned a few lines
        // later; that works because the listener only runs after initUI has finished.
        mEnableAudioRaiseLower = (Switch) mContentView.findViewById(R.id.enable_audio_raise_lower_control);
        mEnableAudioRaiseLower.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch on outside demo mode shows the speaker picker with "none"
                // until a speaker is chosen. Turning it off, or any toggle in demo mode, clears
                // the raise/lower programming.
                if (isChecked && !ApplicationModeHelper.isDemoMode()) {
                    mEnabledAudioRaiseLowerLayout.setVisibility(View.VISIBLE);
                    setTextForAudioRaiseLower(null);
                } else {
                    mEnabledAudioRaiseLowerLayout.setVisibility(View.INVISIBLE);
                    deleteAudioRaiseLowerProgramming();
                }
            }
        });

        mEnabledAudioRaiseLowerLayout = mContentView.findViewById(R.id.enabled_audio_raise_lower_layout);
        mSpeakerToRaiseLower = (TextView) mContentView.findViewById(R.id.tv_to_raise_lower);

        // Opens the single-speaker picker with this fragment as its listener.
        // executePendingTransactions makes the show happen now, so getDialog returns the created
        // dialog and it can be dismissed later.
        mContentView.findViewById(R.id.rl_speaker_container).setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {
                SonosSingleSpeakerDialog dialog = new SonosSingleSpeakerDialog();
                dialog.setSpeakerConfigListener(LevelEditorFragment.this);
                showFragmentDialog(dialog);
                getFragmentManager().executePendingTransactions();
                mSonosConfigDialog = dialog.getDialog();

            }
        });

        ImageView raiseLower = (ImageView) mContentView.findViewById(R.id.button_type_info_raise_lower_icon);
        raiseLower.setImageDrawable(tintedInfoDrawable);
        raiseLower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Show the info text
                GUIHelper.showAlertDialog(getActivity(), getString(R.string.ok_button),
                        null, getString(R.string.sonos_raise_lower_info_icon));
            }
        });

    }

    /**
     * Dismisses any earlier picker first, so stacked taps do not leave more than one dialog open.
     */
    private void showFragmentDialog(final DialogFragment dialogFragment) {
        GUIHelper.safelyDismissDialog(mSonosConfigDialog);
        dialogFragment.show(getFragmentManager(), LOGGER_TAG);
    }


    /**
     * Sets the button type text and its info description in the layout
     */
    private void setButtonTypeTextValues()
    {
        Resources resources = getActivity().getResources();
        // Any button type other than those handled below keeps the "unknown" label and an empty
        // info description.
        String detailedText = "", buttonTypeText = resources.getString(R.string.unknown);
        String buttonTypeInButtonProgrammable = mButton .getButtonType();

        switch (buttonTypeInButtonProgrammable)
        {
            case "DualAction":
                buttonTypeText = resources.getString(R.string.button_type_dual_action);
                detailedText = resources.getString(R.string.dual_action_description);
                break;
            case "SingleAction":
                buttonTypeText = resources.getString(R.string.button_type_single_action);
                detailedText = resources.getString(R.string.single_action_description);
                break;
            // "Toggle" and "AdvancedToggle" share the same label and description.
            case "Toggle":
            case "AdvancedToggle":
                buttonTypeText = resources.getString(R.string.button_type_toggle);
                detailedText = resources.getString(R.string.toggle_description);
                break;
        }
        mButtonTypeText.setText(buttonTypeText);
        // A final copy is needed because the anonymous click listener captures it.
        final String infoTextToDisplay = detailedText;
        mInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GUIHelper.makeGenericDialogWindow(getActivity(), infoTextToDisplay);
            }
        });
    }

    /*
     * (non-Javadoc)
     * @see com.dradalor.lutronconnect.fragments.EditorFragment#goToAddRemoveZones()
     */
    @Override
    protected void goToAddRemoveZones() {
        // If the system is not loaded, the current area is simply not set and navigation still
        // goes ahead.
        try {
            BuilderManager.getInstance().setCurrentArea(ProjectManager.getInstance().getDefaultProject().getRootArea());
        } catch (SystemNotLoadedException e) {
            AppLog.e(LOGGER_TAG, "goToAddRemoveZones: System not loaded: Unable to set current area", e);
        }
        BuilderConstant.BuilderUiHost currentUiHost = BuilderManager.getInstance().getCurrentUIHost();
        // Replaces this fragment in the host container and adds the change to the back stack;
        // going back then reuses this fragment's kept view.
        Fragment newEditor = new LevelEditorAddRemoveZonesFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(currentUiHost.getFragmentContainerID(), newEditor);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    /*
        * (non-Javadoc)
        * @see com.dradalor.lutronconnect.fragments.EditorFragment#goToAudioPresetPicker()
        */
    @Override
    protected void goToAudioPresetPicker() {
        // Uses the same Sonos fetch chain as raise/lower; for a normal button, initUIForSonos
        // opens EditorAudioPresetFragment once the programming has loaded, or right away if it is
        // already cached.
        getSonosSpeakersFavoritesAndProgramming();
    }

    /**
     * Sets the text for this fragment
     *
     * @param text The text to set
     */
    @Override
    protected void setHeaderText(String text) {
        BuilderConstant.BuilderUiHost currentUiHost = BuilderManager.getInstance().getCurrentUIHost();
        currentUiHost.setHeaderText(text);
        // Header taps run a BuilderTask whose exitBuilder cancels the builder session and closes
        // the activity.
        BuilderConstant.BuilderClickListener listener = new BuilderConstant.BuilderClickListener() {
            @Override
            public void doOnClick() {
                new BuilderTask((AppCompatActivity) LevelEditorFragment.this.getActivity()) {
                    @Override
                    public void exitBuilder() {
                        BuilderManager.getInstance().cancelSession();
                        LevelEditorFragment.this.getActivity().finish();
                    }
                }.execute();
            }
        };
        currentUiHost.setupHeaderForMode(BuilderConstant.BuilderUiMode.EditEvent, listener);
    }

    /**
     * Fire the button that's being edited
     *
     * @see com.dradalor.lutronconnect.fragments.EditorFragment#fire()
     */
    @Override
    protected void fire() {
        // Fires the button BuilderManager currently holds, looked up at the moment of the call
        // rather than read from mButton.
        FireHelper.fireButton(BuilderManager.getInstance().getCurrentButton());
    }

    @Override
    protected String getEditType() {
        //Level editor
        return "Keypad button editing";
    }

    /**
     * When the back button is pressed
     * @see com.dradalor.lutronconnect.fragments.EditorFragment#goBackToPreviousScreen()
     */
    @Override
    protected void goBackToPreviousScreen() {
        if (handlePreviousFragmentInstance()) return;
    }

    /**
     * Return to the previous fragment
     *
     * @see com.dradalor.lutronconnect.fragments.EditorFragment#handlePreviousFragmentInstance()
     */
    @Override
    protected boolean handlePreviousFragmentInstance() {
        // Back navigation from this screen closes the whole activity and reports the event as
        // handled.
        getActivity().finish();
        return true;
    }

    /**
     * Whether to show the speakers row or not
     * @return true if the button can have audio programming and the app is not in demo mode
     */
    private boolean showSpeakersRow() {
        // Demo mode hides the speakers row even for buttons that support audio programming.
        return mButton != null &&
                mButton.canAddAudioProgramming() && !ApplicationModeHelper.isDemoMode();
    }

    /**
     * Cancels any running tasks that gather Sonos programming
     */
    private void cancelFetchAudioObjectsTask() {
        // Stops all three fetch tasks so results from an older chain cannot arrive after a new one
        // starts.
        GeneralHelper.stopTasks(mGetSonosFavoriteHouseholdAsyncTask);
        GeneralHelper.stopTasks(mGetSonosSpeakerAndFavoritesAsyncTask);
        GeneralHelper.stopTasks(mGetSonosProgrammingAsyncTask);
    }

    private void showSonosDownloadError() {
        // Raise/lower buttons get no dialog here; only normal buttons show the download error.
        if (mButton != null && mButton.getEditType() != Button.ButtonEditTypes.BUTTON_EDIT_TYPE_AUDIO_RAISE_LOWER) {
            String message = getString(R.string.sonos_error_downloading);
            GUIHelper.showAlertDialog(getActivity(), null, message, getText(R.string.ok_button), null, null, null);
        }
    }

    /**
     * After the preset has been downloaded or updated from Sonos, call this to update the UI
     */
    private void initUIForSonos() {
        // After programming is loaded, raise/lower buttons update their switch and speaker label,
        // while other buttons move on to the preset editor.
        if (mButton.getEditType() == Button.ButtonEditTypes.BUTTON_EDIT_TYPE_AUDIO_RAISE_LOWER) {

            // With no preset info, the raise/lower controls are left as they are.
            if (mSonosPresetInfo != null) {
                SonosPresetHolder presetHolder = new SonosPresetHolder(mSonosPresetInfo);
                SonosSpeaker speaker = presetHolder.getSpeakerForRaiseLowerAssignment();
                if (speaker != null) {
                    mEnabledAudioRaiseLowerLayout.setVisibility(View.VISIBLE);
                    // setChecked fires the switch listener when the state changes, and that
                    // listener resets the label to "none"; setting the speaker text afterwards
                    // overwrites that reset.
                    mEnableAudioRaiseLower.setChecked(true);
                    setTextForAudioRaiseLower(speaker);
                } else {
                    mEnabledAudioRaiseLowerLayout.setVisibility(View.INVISIBLE);
                    // Unchecking fires the listener, which also clears the raise/lower programming
                    // when the switch was on before.
                    mEnableAudioRaiseLower.setChecked(false);
                    setTextForAudioRaiseLower(null);
                }
            }
        } else {
            // Opens EditorAudioPresetFragment in the host container and keeps this screen on the
            // back stack.
            BuilderConstant.BuilderUiHost currentUIHost = BuilderManager.getInstance().getCurrentUIHost();
            Fragment audioPresetFragment = new EditorAudioPresetFragment();
            FragmentTransaction transaction;
            transaction = this.getFragmentManager().beginTransaction();
            transaction.replace(currentUIHost.getFragmentContainerID(), audioPresetFragment);
            transaction.addToBackStack(null);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
        }
    }

    /**
     * A null speaker shows the "none" string.
     */
    private void setTextForAudioRaiseLower(SonosSpeaker speaker) {
        if (speaker != null) {
            mSpeakerToRaiseLower.setText(speaker.getName());
        } else {
            mSpeakerToRaiseLower.setText(R.string.none);
        }
    }

    @Override
    public void onSpeakerSelect(SonosSpeaker speaker) {
        // Selections made before the preset is downloaded are ignored, and the label keeps its old
        // text.
        if (mSonosPresetInfo != null) {
            SonosPresetHolder presetHolder = new SonosPresetHolder(mSonosPresetInfo);
            presetHolder.addSpeakerToRaiseLowerAssignment(speaker);
            setTextForAudioRaiseLower(speaker);
        }
    }

    @Override
    public void onSpeakerUnSelect(SonosSpeaker speaker) {
        // Unselecting clears all of the raise/lower programming, not just the given speaker.
        deleteAudioRaiseLowerProgramming();
    }

    /**
     * Does nothing until preset info exists; after that, it calls clearSonosPresetInfo on a new
     * holder wrapping the preset and resets the label.
     */
    private void deleteAudioRaiseLowerProgramming() {
        if (mSonosPresetInfo != null) {
            SonosPresetHolder presetHolder = new SonosPresetHolder(mSonosPresetInfo);
            presetHolder.clearSonosPresetInfo();
            setTextForAudioRaiseLower(null);
        }
    }

    /**
     * Fetches the Sonos favorite household, which in turn starts fetching the Sonos programming
     */
    private void checkIfSystemHasSonos() {
        // Starts the chain only once: after the household has been found, later calls go directly
        // to handleFavoriteHouseholdSet.
        if (!hasFetchedFavoriteHousehold) {
            cancelFetchAudioObjectsTask();
            // Sonos programming needs the UUID of the button's programmable preset; without one,
            // the Sonos options are hidden at once.
            if (mButton != null && mButton.getProgrammablePreset() != null && mButton.getProgrammablePreset().getUUID() != null) {
                mGetSonosFavoriteHouseholdAsyncTask = new GetSonosFavoriteHouseholdAsyncTask(getActivity()) {
                    @Override
                    protected void onPostExecute(SonosHousehold sonosHousehold) {
                        super.onPostExecute(sonosHousehold);
                        // The task can finish after the fragment is detached, and then it stops
                        // without touching the UI.
                        if (!LevelEditorFragment.this.isAdded()) {
                            // Don't proceed if not added to activity. Avoid any NPE.
                            return;
                        }
                        if (sonosHousehold == null) {
                            AppLog.i(LOGGER_TAG, "Favorite household not set for Sonos");
                            hideSonosProgrammingOptions();
                        } else {
                            // Finding a household clears hasFetchedSonosObjects so that the
                            // speakers and programming are fetched again.
                            hasFetchedFavoriteHousehold = true;
                            hasFetchedSonosObjects = false;
                            handleFavoriteHouseholdSet();
                        }
                        AppLog.d(LOGGER_TAG, "Finished async task");
                    }
                };
                AppLog.d(LOGGER_TAG, "Starting async task");
                mGetSonosFavoriteHouseholdAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                AppLog.i(LOGGER_TAG, "No preset available for Sonos programming for this button");
                hideSonosProgrammingOptions();
            }
        } else {
            handleFavoriteHouseholdSet();
        }
    }

    private void handleFavoriteHouseholdSet() {
        // Only raise/lower buttons load programming automatically; normal buttons wait until the
        // audio preset picker is opened.
        if (mButton.getEditType() == Button.ButtonEditTypes.BUTTON_EDIT_TYPE_AUDIO_RAISE_LOWER) {
            //Fetch the speakers / favorites in async to find a list of all the speakers that are available on this system
            //This, in turn, will fetch the programming for the current preset
            getSonosSpeakersFavoritesAndProgramming();
        }
    }

    private void getSonosSpeakersFavoritesAndProgramming() {
        // When programming is already cached, the async chain is skipped and the UI is updated
        // from mSonosPresetInfo.
        if (!hasFetchedSonosObjects) {
            mGetSonosSpeakerAndFavoritesAsyncTask = new GetSonosSpeakerAndFavoritesAsyncTask(getActivity()) {
                @Override
                protected void onPostExecute(final SonosSpeakersAndFavorites speakersAndFavorites) {
                    super.onPostExecute(speakersAndFavorites);
                    // A detached fragment leaves the programming task unstarted.
                    if (!LevelEditorFragment.this.isAdded()) {
                        // Don't proceed if not added to activity. Avoid any NPE.
                    } else if (SonosCommunicationManager.getInstance().isFavoriteHouseHoldSet()) {
                        //Get programming task
                        if (speakersAndFavorites != null) {
                            AppLog.i(LOGGER_TAG, "Sonos Service fetched and favorite household is set, now fetching programming for this preset.");
                            // The preset UUID keys the programming download for this button.
                            String presetUuid = mButton.getProgrammablePreset().getUUID();

                            mGetSonosProgrammingAsyncTask = new GetSonosProgrammingAsyncTask(LevelEditorFragment.this.getActivity(), presetUuid, true) {

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    // The programming task calls dismissProgressDialog on itself
                                    // as soon as it starts; the speakers task's
                                    // dismissProgressDialog is called only when programming
                                    // finishes.
                                    dismissProgressDialog();
                                }

                                @Override
                                protected void onPostExecute(final SonosPresetDownloadHolder presetDownloadHolder) {
                                    super.onPostExecute(presetDownloadHolder);
                                    if (!LevelEditorFragment.this.isAdded()) {
                                        // Don't proceed if not added to activity. Avoid any NPE.
                                        return;
                                    }
                                    mGetSonosSpeakerAndFavoritesAsyncTask.dismissProgressDialog();
                                    // A null holder, any state other than DOWNLOAD_OK, or missing
                                    // preset info is treated as a failed download.
                                    if (presetDownloadHolder == null || presetDownloadHolder.getAudioPresetDownloadState() != SonosCommunicationManager.AudioPresetDownloadState.DOWNLOAD_OK || presetDownloadHolder.getSonosPresetInfo() == null) {
                                        AppLog.e(LOGGER_TAG, "There was an error downloading the Sonos preset data");
                                        showSonosDownloadError();
                                    } else {
                                        // On success the preset is cached here, published to
                                        // BuilderManager, and the flag stops later calls from
                                        // downloading it again.
                                        hasFetchedSonosObjects = true;
                                        mSonosPresetInfo = presetDownloadHolder.getSonosPresetInfo();
                                        BuilderManager.getInstance().setSonosPreset(mSonosPresetInfo);

                                        initUIForSonos();
                                    }
                                }
                            };

                            mGetSonosProgrammingAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            // Speakers and favorites failed to load, so the programming task is
                            // never started.
                            AppLog.i(LOGGER_TAG, "Sonos Service fetched but there was some error getting speakers / favorites, hiding Sonos.");
                            showSonosDownloadError();
                            dismissProgressDialog();
                        }
                    } else {
                        // Without a favorite household, the chain ends here with no error dialog.
                        AppLog.i(LOGGER_TAG, "Favorite household not set for Sonos");
                        dismissProgressDialog();
                    }
                }
            };

            mGetSonosSpeakerAndFavoritesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // The preset is already cached, so the UI is updated directly.
            initUIForSonos();
        }
    }
}
