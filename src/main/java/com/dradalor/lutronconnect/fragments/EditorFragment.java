/*
 * Base editor screen for a builder session. It binds the property rows inside mContentView and
 * sends zone-row taps through BuilderManager's edit mode to navigation that subclasses supply. It
 * also ties the shared BuilderManager session to the fragment's life: a failed domain load, a back
 * press and a final destroy all cancel that session. Subclasses must set mContentView before
 * calling initUI, and must provide loading, navigation and the fire action through the abstract
 * methods. mFireWarningShow is saved across recreation, so the levels warning is shown again only
 * if the user never tapped its button.
 */
package com.dradalor.lutronconnect.fragments;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.builder.BuilderTask;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronconnect.manager.BuilderManager;

public abstract class EditorFragment extends BaseDradalorFragment
{
    private static final String LOGGER_TAG = EditorFragment.class.getSimpleName();

    /**
     * Bundle key under which mFireWarningShow survives configuration changes.
     */
    private static final String KEY_FIRE_WARNING_SHOWING = "fire_warning_showing";
    private static final boolean DEFAULT_FIRE_WARNING_SHOW = true;

    protected View mContentView;

    protected View mLabelRow;
    protected View mLightsRow;
    protected View mShadesRow;
    protected View mSpeakersRow;
    protected View mFansRow;
    protected View mMiscZonesRow;
    protected View mLiveEditsEnableRow;
    protected View mShowLevelsRow;

    protected TextView mLabelText;
    protected TextView mLightsText;
    protected TextView mShadesText;
    protected TextView mSpeakersText;
    protected TextView mFansText;
    protected TextView mMiscZonesText;

    protected View mLightsSeparator;
    protected View mShadesSeparator;
    protected View mSpeakersSeparator;
    protected View mFansSeparator;
    protected View mMiscSeparator;
    protected View mLiveEditsSeparator;

    protected NestedScrollView mScrollView;

    /**
     * Starts true and turns false only when the user taps the levels-warning dialog's button; read
     * by initUI to decide whether opening with live editing on shows the warning.
     */
    private boolean mFireWarningShow = DEFAULT_FIRE_WARNING_SHOW;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A fresh instance keeps the default true; only a recreated one restores the saved value.
        if (savedInstanceState != null)
        {
            mFireWarningShow = savedInstanceState.getBoolean(KEY_FIRE_WARNING_SHOWING, DEFAULT_FIRE_WARNING_SHOW);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // A header or footer failure is only logged, so loadDomainObject still runs afterward.
        try
        {
            configureHeaderAndFooter();
        }
        catch (Exception e)
        {
            AppLog.e(e);
        }

        try
        {
            loadDomainObject();
        }
        catch (NullProgrammableObjectException e)
        {
            AppLog.e(LOGGER_TAG, "No programmable Object Set. Closing Builder", e);
            forceQuitBuilder();
        }
    }

    protected void forceQuitBuilder()
    {
        // Cancel first so the shared session is not left open after navigating away.
        BuilderManager.getInstance().cancelSession();

        goBackToPreviousScreen();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_FIRE_WARNING_SHOWING, mFireWarningShow);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        BuilderManager.getInstance().configureBuildHostToolbar(menu);
    }

    protected void setHeaderText(String headerText)
    {
        // The header's click handler saves the event; an AppCompatActivity host is needed because
        // getActivity is cast to one.
        final BuilderConstant.BuilderUiHost host = BuilderManager.getInstance().getCurrentUIHost();
        host.setHeaderText(headerText);

        host.setupHeaderForMode(
                BuilderConstant.BuilderUiMode.EditEvent,
                new BuilderConstant.BuilderClickListener() {
                    @Override
                    public void doOnClick() {
                        // Saving runs only when a time clock is being edited and its event name
                        // passes validation; otherwise the tap does nothing.
                        if (BuilderManager.getInstance().getCurrentTimeClock() != null &&
                                TimeclockHelper.validateTimeClockEventName(getActivity(), null)) {
                            // When the task exits the builder, it cancels the session and finishes
                            // the hosting activity instead of returning to this fragment.
                            BuilderTask task = new BuilderTask((AppCompatActivity) getActivity()) {
                                @Override
                                public void exitBuilder() {
                                    BuilderManager.getInstance().cancelSession();
                                    EditorFragment.this.getActivity().finish();
                                }
                            };
                            task.execute();
                        }
                    }
                });
    }

    /**
     * Hides the five zone rows and their separators, leaving the label, live-edit and show-levels
     * rows visible. Call it only after initUI, because the fields are null before then.
     */
    protected void hideZoneProgramming()
    {
        mLightsRow.setVisibility(View.GONE);
        mLightsSeparator.setVisibility(View.GONE);

        mShadesRow.setVisibility(View.GONE);
        mShadesSeparator.setVisibility(View.GONE);

        mFansRow.setVisibility(View.GONE);
        mFansSeparator.setVisibility(View.GONE);

        mMiscZonesRow.setVisibility(View.GONE);
        mMiscSeparator.setVisibility(View.GONE);

        mSpeakersRow.setVisibility(View.GONE);
        mSpeakersSeparator.setVisibility(View.GONE);
    }

    @Override
    public void setupHeader() {
        configureHeaderAndFooter();
    }

    /**
     * Every listed view id must exist in mContentView, because findViewById returns null for a
     * missing id and the listener or typeface calls on that view would then throw.
     */
    protected void initUI()
    {
        mScrollView = (NestedScrollView) mContentView.findViewById(R.id.properties_list);

        mLabelRow = mContentView.findViewById(R.id.label_layout);

        mLightsRow = mContentView.findViewById(R.id.lights_layout);
        mLightsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lights, shades, fans and misc share one add/remove-zones screen, so the edit
                // mode is set first to tell that screen which kind of zone to show.
                BuilderManager.getInstance().setCurrentEditMode(BuilderManager.BuilderEditMode.lights);
                goToAddRemoveZones();
            }
        });

        mShadesRow = mContentView.findViewById(R.id.shades_layout);
        mShadesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuilderManager.getInstance().setCurrentEditMode(BuilderManager.BuilderEditMode.shades);
                goToAddRemoveZones();
            }
        });

        mSpeakersRow = mContentView.findViewById(R.id.speakers_layout);
        mSpeakersRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speakers go to the audio preset picker and leave the edit mode unchanged.
                goToAudioPresetPicker();
            }
        });

        mFansRow = mContentView.findViewById(R.id.fans_layout);
        mFansRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuilderManager.getInstance().setCurrentEditMode(BuilderManager.BuilderEditMode.fans);
                goToAddRemoveZones();
            }
        });

        mMiscZonesRow = mContentView.findViewById(R.id.misc_layout);
        mMiscZonesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuilderManager.getInstance().setCurrentEditMode(BuilderManager.BuilderEditMode.misc);
                goToAddRemoveZones();
            }
        });

        mLiveEditsEnableRow = mContentView.findViewById(R.id.live_edits_toggle_layout);

        mShowLevelsRow = mContentView.findViewById(R.id.show_levels_layout);
        mShowLevelsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping show levels always runs fire and always shows the warning, then records
                // an analytics event tagged with the subclass's edit type.
                fire(true);
                DradalorAnalytics.addAttributeValues("Edit Mode Test Programming", getEditType());
                DradalorAnalytics.tagEventWithOptions("Edit Mode");
            }
        });

        mLabelText = (TextView) mContentView.findViewById(R.id.label_value_text);
        mLightsText = (TextView) mContentView.findViewById(R.id.lights_value_text);
        mShadesText = (TextView) mContentView.findViewById(R.id.shades_value_text);
        mSpeakersText = (TextView)mContentView.findViewById(R.id.speakers_value_text);
        mFansText = (TextView) mContentView.findViewById(R.id.fans_value_text);
        mMiscZonesText = (TextView) mContentView.findViewById(R.id.misc_value_text);

        SwitchCompat drToggle = (SwitchCompat) mContentView.findViewById(R.id.enable_live_edits_toggle);

        TextView labelTitle = (TextView) mContentView.findViewById(R.id.label_text);
        TextView lightsTitle = (TextView) mContentView.findViewById(R.id.lights_text);
        TextView shadeTitle = (TextView) mContentView.findViewById(R.id.shades_text);
        TextView speakersTitle = (TextView) mContentView.findViewById(R.id.speakers_text);
        TextView fansTitle = (TextView) mContentView.findViewById(R.id.fans_text);
        TextView miscTitle = (TextView) mContentView.findViewById(R.id.misc_text);
        TextView showLevelsTitle = (TextView) mContentView.findViewById(R.id.show_levels_text);
        TextView liveEditsTitle = (TextView) mContentView.findViewById(R.id.live_edits_text);

        labelTitle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        lightsTitle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        shadeTitle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        speakersTitle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        fansTitle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        miscTitle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        showLevelsTitle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        liveEditsTitle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        mLabelText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        mLightsText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        mShadesText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        mSpeakersText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        mFansText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        mMiscZonesText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        drToggle.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Live editing defaults to off when the preference has never been written.
        boolean liveEditingEnabled = sharedPreferences.getBoolean("com.dradalor.lutronhome.live_editing_enabled", false);
        // Checked before the listener is attached, so restoring the saved state neither calls
        // setLiveEditingEnabled nor fires a second time.
        drToggle.setChecked(liveEditingEnabled);
        if (drToggle.isChecked())
        {
            // With live editing on, opening the screen fires immediately; the warning appears on a
            // new instance, or after recreation only if it was never dismissed.
            fire(mFireWarningShow);
        }

        drToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both on and off are reported to BuilderManager, but only switching on fires and
                // warns.
                BuilderManager.getInstance().setLiveEditingEnabled(isChecked);
                if (isChecked) {
                    fire(true);
                }
            }
        });

        mLightsSeparator = mContentView.findViewById(R.id.timeclock_event_lights_separator);
        mShadesSeparator = mContentView.findViewById(R.id.timeclock_event_shades_separator);
        mSpeakersSeparator = mContentView.findViewById(R.id.speakers_separator);
        mFansSeparator = mContentView.findViewById(R.id.timeclock_event_fans_separator);
        mMiscSeparator = mContentView.findViewById(R.id.timeclock_event_misc_separator);
        mLiveEditsSeparator = mContentView.findViewById(R.id.timeclock_event_live_edits_separator);

        // The label row has no click listener, so its chevron is hidden.
        mLabelRow.findViewById(R.id.label_row_chevron).setVisibility(View.GONE);

        // Warn the user when special programming prevents building this object.
        if (BuilderManager.getInstance().getCurrentProgrammableObject().cannotBuildDueToSpecialProgramming())
        {
            // The dialog only informs the user; initialization continues and the screen stays
            // open.
            GUIHelper.makeGenericDialogWindow(getActivity(), getString(R.string.shared_scene_usage_editing_warning));
        }
    }

    /**
     * Always runs the subclass's fire. With warning true it re-arms the flag and shows the dialog,
     * whose button clears the flag so a recreated fragment does not show it again.
     */
    private void fire(boolean warning)
    {
        fire();

        if (warning)
        {
            mFireWarningShow = true;
            GUIHelper.makeGenericDialogWindow(getActivity(), getString(R.string.warning_showing_levels),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mFireWarningShow = false;
                        }
                    });
        }
    }

    @Override
    public boolean handleBack()
    {
        // With unsaved changes, back opens a confirmation dialog and returns true so the back
        // press is consumed. Confirming cancels the session and leaves, and Cancel keeps editing.
        // With no changes, the session is cancelled and handling passes to the subclass.
        if (BuilderManager.getInstance().areTherePendingChanges())
        {
            GUIHelper.makeGenericOkCancelDialogWindow(getActivity(), getString(R.string.timeclock_event_editor_cancel_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int whichButton) {
                            BuilderManager.getInstance().cancelSession();
                            goBackToPreviousScreen();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int whichButton){
                            //yes we are intentionally not doing anything here
                        }
                    });

            return true;
        }
        else
        {
            BuilderManager.getInstance().cancelSession();
            return handlePreviousFragmentInstance();
        }
    }

    @Override
    public void onDestroy()
    {
        // During a configuration change the session is kept so the recreated fragment resumes the
        // same edit; otherwise it is cancelled.
        if (!getActivity().isChangingConfigurations())
        {
            BuilderManager.getInstance().cancelSession();
        }

        super.onDestroy();
    }
    /**
     * Called from onActivityCreated and setupHeader; empty by default.
     */
    protected void configureHeaderAndFooter()
    {
        // override for special handling of header and/or footer.
    }

    protected abstract boolean handlePreviousFragmentInstance();
    protected abstract void goToAddRemoveZones();
    protected abstract void goToAudioPresetPicker();
    /**
     * Invoked by the show-levels row, by switching live editing on, and by initUI when live
     * editing starts enabled.
     */
    protected abstract void fire();
    /**
     * Throwing NullProgrammableObjectException here makes onActivityCreated cancel the session and
     * call goBackToPreviousScreen.
     */
    protected abstract void loadDomainObject() throws NullProgrammableObjectException;
    protected abstract void goBackToPreviousScreen();
    protected abstract String getEditType();
}
