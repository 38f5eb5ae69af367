/*
 * Edits the timeclock event that BuilderManager holds as current. It shows the event's name, its
 * repeat days or holiday dates, its modes, counts of each zone kind, and a time chosen either as a
 * fixed clock time or as an offset from sunrise or sunset. onCreateView inflates the layout once
 * and initUI binds the views and attaches listeners. loadDomainObject then fills the views from
 * the event and ends with configureEditMode, which enables or disables the controls depending on
 * whether timeclock tweaking is allowed. Most edits are written straight into the event object as
 * the user makes them. The status switch sends enable commands and is kept in sync with enable
 * updates that TelnetManager delivers.
 */
package com.dradalor.lutronconnect.fragments.timeclock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.builder.BuilderTask;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.FireHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.NameInputFilter;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronconnect.fragments.EditorFragment;
import com.dradalor.lutronconnect.listener.TimeclockUpdateReceiver;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.HolidayTimeClockEvent;
import com.dradalor.lutronconnect.model.Preset;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.model.TimeClockEvent;
import com.dradalor.lutronconnect.model.TimeclockMode;
import com.dradalor.lutronconnect.model.WeeklyTimeClockEvent;
import com.dradalor.uicomponents.views.CustomFixedTimePicker;

import java.util.List;

/**
 * Besides acting as the editor screen, it receives timeclock updates from TelnetManager. It
 * registers for them only for an existing event when the timeclock builder is supported, and
 * unregisters in onDestroyView.
 */
public class TimeclockEventEditorFragment extends EditorFragment implements TimeclockUpdateReceiver {

    private static final String LOGGER_TAG = TimeclockEventEditorFragment.class
            .getSimpleName();

    private NumberPicker mAstronomicHoursPicker;
    private NumberPicker mAstronomicMinutesPicker;
    private CustomFixedTimePicker mFixedTimePicker;
    private Spinner mAstronomicBeforeAtAfterSpinner;
    private Spinner mAstronomicSunriseSunsetSpinner;
    /**
     * Holds two tabs: index 0 is the fixed-time tab and index 1 is the astronomic tab. Changing
     * tabs rewrites the event's offset type.
     */
    private TabHost mTimeSelectorTabHost;
    private View mModesRow;
    private View mRepeatRow;
    private TextView mRepeatText;
    private View mDatesRow;
    private TextView mDatesText;
    private TextView mModesText;

    private View mDeleteRow;

    private View mDeleteSeparator;
    private View mModesSeparator;
    private TimeClockEvent mTimeClockEvent;
    private Switch mStatusSwitch;
    private View mStatusRow;
    /**
     * Stays true except while a remote enable update moves the switch. That keeps the switch
     * listener from sending the received state back out as a new command.
     */
    private boolean mStatusToggledByUser = true;

    private final String FIXED_TAB_TAG = "fixed_time_tab";
    private final String ASTRONOMIC_TAB_TAG = "astronomic_time_tab";
    private final int MIN_ALLOWED_HOURS = 0;
    /**
     * Upper bound of the astronomic hours picker. When 12 is chosen, onSetHoursValue forces the
     * minutes to 0, so the largest possible offset is exactly 12:00.
     */
    private final int MAX_ALLOWED_HOURS = 12;
    private final int MIN_ALLOWED_MINUTES = 0;
    private final int MAX_ALLOWED_MINUTES = 59;

    @Override
    protected void configureHeaderAndFooter() {
        setHeaderText(BuilderManager.getInstance().getCurrentTimeClockEvent().getName());
    }

    @Override
    public void setupHeader() {
        configureHeaderAndFooter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in mContentView and reused whenever the view is recreated. The
        // UI setup and the analytics reset therefore run only the first time.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.layout_timeclock_event_editor_fragment, container, false);

            configureToolbar(mContentView, true);

            // If there is no current event, initUI is skipped and the bare layout is returned.
            // loadDomainObject then throws for the same null event.
            mTimeClockEvent = BuilderManager.getInstance().getCurrentTimeClockEvent();

            if(mTimeClockEvent !=null) {
                initUI();
                // Marks that an editing session has started and clears any earlier record of
                // timeclock events edited, before the user changes anything.
                AnalyticsHelper.getInstance().setInTweaking(true);
                AnalyticsHelper.getInstance().clearTimeclockEventEdited(getContext());
            }
        }

        return mContentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made in loadDomainObject, so a destroyed view no longer
        // receives enable updates.
        TelnetManager.getInstance().removeTimeClockUpdateReceiver(this);
    }

    @Override
    protected void loadDomainObject() throws NullProgrammableObjectException {
        // Precondition: the event must have been loaded in onCreateView. Every view access below
        // depends on initUI having run, and it runs only when the event is non-null.
        if (mTimeClockEvent == null) {
            throw new NullProgrammableObjectException();
        }

        try {
            // The modes row and its separator are hidden for the HWQS system type. If the system
            // is not loaded, the error is logged and the modes row stays visible.
            if (SystemManager.getInstance().getDefaultSystem()
                    .getSystemType() == SystemType.HWQS) {
                mModesRow.setVisibility(View.GONE);
                mModesSeparator.setVisibility(View.GONE);
            }
        } catch (SystemNotLoadedException e) {
            AppLog.e(LOGGER_TAG,
                    "System not loaded: Unable to update UI for HWQS", e);
        }

        // Stays null if the project is not loaded. A null area hides all four zone-count rows
        // further down.
        Area area = null;
        try {
            area = ProjectManager.getInstance().getDefaultProject().getRootArea();
        } catch (SystemNotLoadedException e) {
            AppLog.e(LOGGER_TAG, "System not loaded: Unable to get root area", e);
        }

        if (mTimeClockEvent != null) {
            // A new event has no status to show, so its status row is hidden. For an existing
            // event, the switch is set before its listener is attached, so this initial value does
            // not send a command.
            if (mTimeClockEvent.isNewEvent()) {
                GUIHelper.hideView(mStatusRow, true);
            } else {
                mStatusSwitch.setChecked(mTimeClockEvent.isEnabled());
                if (CompatibilityManager.isTimeclockBuilderSupported()) {
                    mStatusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // This is false only while timeclockEventEnabledUpdateReceived applies
                            // a remote state, so only user taps reach the controller.
                            if (mStatusToggledByUser) {
                                TimeclockHelper.sendCommandToEnableEvent(mTimeClockEvent, isChecked);
                            }
                        }
                    });

                    // Registers for enable updates so that changes made elsewhere appear on this
                    // switch.
                    TelnetManager.getInstance().addTimeClockUpdateReceiver(this);
                }
            }

            // Delete is offered only for an existing event when timeclock building is allowed and
            // the event is a homeowner event. In every other case the row and its separator are
            // hidden.
            if (mTimeClockEvent.isNewEvent() ||
                    !TimeclockHelper.isCurrentTimeclockBuildingAllowed() ||
                    !TimeclockHelper.isHomeOwnerEvent(mTimeClockEvent)) {
                GUIHelper.hideView(mDeleteRow, true);
                GUIHelper.hideView(mDeleteSeparator, true);
            } else {
                mDeleteRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GUIHelper.makeGenericYesNoDialogWindow(getActivity(),
                                getString(R.string.delete_timeclock_event_confirmation),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The deletion, the analytics tag and the return to the
                                        // previous screen all happen in onSuccess of the
                                        // BuilderTask. Dismissing the confirmation with No changes
                                        // nothing.
                                        new BuilderTask((AppCompatActivity) getActivity(), true) {
                                            @Override
                                            public void onSuccess() {
                                                BuilderManager.getInstance().deleteCurrentEvent();

                                                DradalorAnalytics.tagEvent(getString(R.string.event_timeclock_event_deleted));
                                                goBackToPreviousScreen();
                                            }
                                        }.execute();
                                    }
                                }, null);
                    }
                });
            }

            mLabelText.setText(mTimeClockEvent.getName());

            // A weekly event shows its active days and hides the dates row. A holiday event shows
            // its dates and hides the repeat row. Any other event type keeps both rows.
            if (mTimeClockEvent instanceof WeeklyTimeClockEvent) {
                mRepeatText.setText(GUIHelper.daysListString(getContext(),
                        ((WeeklyTimeClockEvent) mTimeClockEvent).getActiveDays(), false));
                mDatesRow.setVisibility(View.GONE);
            } else if (mTimeClockEvent instanceof HolidayTimeClockEvent) {
                mDatesText.setText(((HolidayTimeClockEvent) mTimeClockEvent).getDatesString(getContext()));
                mRepeatRow.setVisibility(View.GONE);
            }

            boolean tweakingAllowed = TimeclockHelper.isCurrentTimeclockTweakingAllowed();

            mModesText.setText(TimeclockHelper.getLocalizedModesString(getActivity(), mTimeClockEvent));

            int lights = mTimeClockEvent.getNumberOfLights();
            // A row is hidden when there is no root area, when the area has no loads of that kind,
            // or when tweaking is off and the event has none of them. For example, with tweaking
            // off and 0 lights the row is hidden; with tweaking on and 0 lights it shows "added"
            // with 0.
            if (area == null || !area.hasLights() || (!tweakingAllowed && lights <= 0)) {
                GUIHelper.hideView(mLightsRow, true);
                GUIHelper.hideView(mLightsSeparator, true);
            } else {
                mLightsText.setText(getString(R.string.added, lights));
            }

            int shades = mTimeClockEvent.getNumberOfShades();
            if (area == null || !area.hasShades() || (!tweakingAllowed && shades <= 0)) {
                GUIHelper.hideView(mShadesRow, true);
                GUIHelper.hideView(mShadesSeparator, true);
            } else {
                mShadesText.setText(getString(R.string.added, shades));
            }

            // Speaker rows are hidden for every timeclock event, whatever the area contains.
            GUIHelper.hideView(mSpeakersRow, true);
            GUIHelper.hideView(mSpeakersSeparator, true);

            // Fans follow the same rule as lights and shades: no area, no fans in the area, or
            // read-only with a count of 0 hides the row.
            int fans = mTimeClockEvent.getNumberOfFans();
            if (area == null || !area.hasFans() || (!tweakingAllowed && fans <= 0)) {
                GUIHelper.hideView(mFansRow, true);
                GUIHelper.hideView(mFansSeparator, true);
            } else {
                mFansText.setText(getString(R.string.added, fans));
            }

            // Misc zones follow the same visibility rule as the rows above.
            int misc = mTimeClockEvent.getNumberOfMiscZones();
            if (area == null || !area.hasMiscZones() || (!tweakingAllowed && misc <= 0)) {
                GUIHelper.hideView(mMiscZonesRow, true);
                GUIHelper.hideView(mMiscSeparator, true);
            } else {
                mMiscZonesText.setText(getString(R.string.added, misc));
            }

            // Loads a fixed time into the clock picker. From API 23 (M) it uses setHour and
            // setMinute; older releases use the setCurrentHour and setCurrentMinute calls.
            if (mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.Fixed) {
                changeToFixedTime();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mFixedTimePicker.setHour(mTimeClockEvent.getHours());
                    mFixedTimePicker.setMinute(mTimeClockEvent.getMinutes());
                } else {
                    mFixedTimePicker.setCurrentHour(mTimeClockEvent.getHours());
                    mFixedTimePicker.setCurrentMinute(mTimeClockEvent.getMinutes());
                }
                mTimeSelectorTabHost.setCurrentTab(0);
            } else {
                // The spinners are set from the event before the tab switch, so
                // changeToAstronomicTime reads back the same choices. Minutes are applied before
                // hours because an hour of 12 clamps the minutes. For example, a stored 12 h 30 m
                // first shows 30, then the hour of 12 resets both the picker and the event to 0
                // minutes.
                setBeforeAtAfterSpinner();
                setSunriseSunsetSpinner();
                int minutes = mTimeClockEvent.getOffsetMinutes();
                mAstronomicMinutesPicker.setValue(minutes);
                onSetMinutesValue(minutes);
                int hours = mTimeClockEvent.getOffsetHours();
                mAstronomicHoursPicker.setValue(hours);
                onSetHoursValue(hours);
                changeToAstronomicTime();
                mTimeSelectorTabHost.setCurrentTab(1);
            }

            // These listeners are attached only after the stored values are loaded, so loading
            // does not write back through them. A time change is converted with setTimeFrom24Hr on
            // BuilderManager's current event.
            mFixedTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view,
                                          int hourOfDay, int minute) {
                    BuilderManager.getInstance().getCurrentTimeClockEvent().setTimeFrom24Hr(hourOfDay, minute);
                }
            });

            mAstronomicHoursPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker,
                                          int oldVal, int newVal) {
                    // Goes through onSetHoursValue so that the 12-hour minute clamp also applies
                    // to changes the user makes.
                    onSetHoursValue(newVal);
                }
            });

            mAstronomicMinutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker,
                                          int oldVal, int newVal) {
                    onSetMinutesValue(newVal);
                }
            });

            // Scrolls back to the top after filling the rows, since the pickers above may have
            // moved the scroll position.
            mScrollView.pageScroll(View.FOCUS_UP);

            // Zone programming is hidden when the event has no actions, or when its programmable
            // preset has any SEQUENCE_GOTO assignment. A null preset or a null assignment list
            // leaves it shown.
            if(mTimeClockEvent.getActions().size() == 0) {
                hideZoneProgramming();
            } else {
                Preset actionPreset = mTimeClockEvent.getProgrammablePreset();
                boolean fadeToBlackEventType = false;
                if (actionPreset != null && actionPreset.getPresetAssignments() != null) {
                    for (PresetAssignment assignment : actionPreset.getPresetAssignments()) {
                        if (assignment.getAssignmentType() == DradalorConstant.AssignmentTypes.SEQUENCE_GOTO) {
                            fadeToBlackEventType = true;
                            break;
                        }
                    }
                }
                if (fadeToBlackEventType) {
                    hideZoneProgramming();
                }
            }
        }
        // Runs last so the enabled state set here overrides anything enabled while loading.
        configureEditMode();
    }

    /**
     * An hour value of 12 pins the minutes picker to a range of 0..0 and zeroes the event's offset
     * minutes. Any other hour restores the 0..59 range. For example, moving from 12 to 11 sets the
     * maximum back to 59, but the minutes value stays 0 until the user changes it.
     */
    private void onSetHoursValue(int value) {
        if(value == 12) {
            mAstronomicMinutesPicker.setValue(0);
            mAstronomicMinutesPicker.setMaxValue(0);
            BuilderManager.getInstance().getCurrentTimeClockEvent().setOffsetMinutes(0);
        } else if (mAstronomicMinutesPicker.getMaxValue() != 59) {
            mAstronomicMinutesPicker.setMaxValue(59);
        }
        BuilderManager.getInstance().getCurrentTimeClockEvent().setOffsetHours(value);
    }

    private void onSetMinutesValue(int value) {
        BuilderManager.getInstance().getCurrentTimeClockEvent().setOffsetMinutes(value);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the current timeclock's integration id under the key "area_name".
        outState.putInt("area_name", BuilderManager.getInstance().getCurrentTimeClock().getIntegrationId());
    }

    @Override
    protected void initUI() {
        super.initUI();

        mStatusRow = mContentView.findViewById(R.id.timeclock_event_status_layout);
        mRepeatRow = mContentView.findViewById(R.id.timeclock_event_repeat_layout);
        mDatesRow = mContentView.findViewById(R.id.timeclock_event_dates_layout);
        // This handler is attached whether or not the timeclock builder is supported, unlike the
        // label, repeat and modes handlers below.
        mDatesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAddRemoveDates();
            }
        });

        mModesRow = mContentView.findViewById(
                R.id.timeclock_event_modes_layout);
        mModesSeparator = mContentView.findViewById(
                R.id.timeclock_event_modes_separator);
        mDeleteRow = mContentView.findViewById(
                R.id.timeclock_event_delete_layout);
        mDeleteSeparator = mContentView.findViewById(
                R.id.timeclock_event_delete_separator);

        mRepeatText = ((TextView) mContentView
                .findViewById(R.id.timeclock_event_repeat_value_text));
        mDatesText = ((TextView) mContentView
                .findViewById(R.id.timeclock_event_dates_value_text));
        mModesText = ((TextView) mContentView
                .findViewById(R.id.timeclock_event_modes_value_text));

        TextView repeatText = ((TextView) mContentView
                .findViewById(R.id.timeclock_event_repeat_text));
        TextView datesText = ((TextView) mContentView
                .findViewById(R.id.timeclock_event_dates_text));
        TextView modesText = ((TextView) mContentView
                .findViewById(R.id.timeclock_event_modes_text));
        TextView statusText = ((TextView) mContentView
                .findViewById(R.id.timeclock_event_status_text));
        TextView deleteText = ((TextView) mContentView
                .findViewById(R.id.timeclock_event_delete_text));

        mTimeSelectorTabHost = ((TabHost) mContentView
                .findViewById(R.id.time_selector_tabhost));
        mFixedTimePicker = ((CustomFixedTimePicker) mContentView
                .findViewById(R.id.fixed_time_picker));
        // Shows the time in 12-hour form. The picker keeps its own saved state but is left out of
        // the state saving its parent dispatches.
        mFixedTimePicker.setIs24HourView(false);
        mFixedTimePicker.setSaveFromParentEnabled(false);
        mFixedTimePicker.setSaveEnabled(true);

        mStatusSwitch = (Switch)mContentView.findViewById(R.id.timeclock_event_status);

        repeatText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        datesText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        modesText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        statusText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        deleteText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        mRepeatText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        mDatesText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        mModesText.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));

        mAstronomicHoursPicker = (NumberPicker) mContentView
                .findViewById(R.id.astronomic_hours_picker);
        mAstronomicMinutesPicker = (NumberPicker) mContentView
                .findViewById(R.id.astronomic_minutes_picker);
        mAstronomicBeforeAtAfterSpinner = (Spinner) mContentView
                .findViewById(R.id.before_at_after_spinner);
        mAstronomicBeforeAtAfterSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int idx,
                                               long arg3) {
                        // Runs for programmatic selections too, so every selection writes the
                        // offset type into the event. Index 0 means before, 1 means at, and
                        // anything else means after.
                        setAstronomicOffsetTypeFromSpinner(idx);
                        if (view != null && view.isEnabled()) {
                            // The offset pickers have no meaning for the "at" option
                            mAstronomicHoursPicker.setEnabled(idx != 1);
                            mAstronomicMinutesPicker.setEnabled(idx != 1);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        mAstronomicSunriseSunsetSpinner = (Spinner) mContentView
                .findViewById(R.id.sunrise_sunset_spinner);
        mAstronomicSunriseSunsetSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int idx,
                                               long arg3) {
                        // Index 0 is sunrise and any other index is sunset.
                        setAstronomicEventFromSpinner(idx);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        // TabHost.setup must run before tabs are added, because this TabHost is not hosted by a
        // TabActivity.
        mTimeSelectorTabHost.setup();

        // The fixed tab is added first and the astronomic tab second. The indices 0 and 1 used by
        // setCurrentTab and getChildTabViewAt depend on this order.
        TabHost.TabSpec fixedSpec = mTimeSelectorTabHost.newTabSpec(FIXED_TAB_TAG);
        fixedSpec.setContent(R.id.fixed_timeclock_tab);
        fixedSpec.setIndicator(getString(R.string.fixed_time));
        mTimeSelectorTabHost.addTab(fixedSpec);
        TabHost.TabSpec astroSpec = mTimeSelectorTabHost.newTabSpec(ASTRONOMIC_TAB_TAG);
        astroSpec.setContent(R.id.astronomic_timeclock_tab);
        astroSpec.setIndicator(getText(R.string.astronomic_time));
        mTimeSelectorTabHost.addTab(astroSpec);
        mTimeSelectorTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Switching to fixed only changes the offset type and leaves the stored hours and
                // minutes untouched. Switching to astronomic restores sunrise or sunset and
                // before, at or after from the spinners' current positions.
                if (tabId.equals(FIXED_TAB_TAG)) {
                    changeToFixedTime();
                } else if (tabId.equals(ASTRONOMIC_TAB_TAG)) {
                    changeToAstronomicTime();

                }

                // Keep the tab host visible inside the scroll view
                Rect r = new Rect();
                mTimeSelectorTabHost.getFocusedRect(r);
                mScrollView.requestChildRectangleOnScreen(mTimeSelectorTabHost,r,false);
            }
        });

        // Applies the theme font to each tab title. This assumes every tab indicator contains a
        // TextView with the android title id.
        for (int i = 0; i < mTimeSelectorTabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) mTimeSelectorTabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTypeface(GUIHelper.getThemeFont(getContext(), FontVariantEnum.Regular));
        }

        // The offset ranges are 0 to 12 hours and 0 to 59 minutes. onSetHoursValue later narrows
        // the minute range while the hour is 12.
        mAstronomicHoursPicker.setMaxValue(MAX_ALLOWED_HOURS);
        mAstronomicHoursPicker.setMinValue(MIN_ALLOWED_HOURS);
        mAstronomicMinutesPicker.setMaxValue(MAX_ALLOWED_MINUTES);
        mAstronomicMinutesPicker.setMinValue(MIN_ALLOWED_MINUTES);
        mAstronomicMinutesPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads single digits to two places, so 5 is shown as "05" and 30 stays "30".
                String s = Integer.toString(value);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                return s;
            }
        });
        // Keeps the pickers' inner text fields from taking focus, so values change only by
        // scrolling the wheel.
        mAstronomicHoursPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        mAstronomicMinutesPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // Name, repeat and mode editing are wired up only when the timeclock builder is supported.
        // Otherwise their chevrons are hidden and the rows do nothing on tap.
        if (CompatibilityManager.isTimeclockBuilderSupported()) {
            mLabelRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(getString(R.string.name_label));

                    final EditText input = new EditText(getActivity());
                    input.setText(mTimeClockEvent.getName());
                    // Limits a name to 50 characters and also applies NameInputFilter to what is
                    // typed.
                    input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50), new NameInputFilter()});
                    builder.setView(input);

                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String name = input.getText().toString();
                            // The name is applied only when validation returns true. The listener
                            // handed to the validator clicks the label row again, which reopens
                            // this rename dialog.
                            if (TimeclockHelper.validateTimeClockEventName(getActivity(), name,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mLabelRow.callOnClick();
                                        }
                                    })) {
                                mTimeClockEvent.setName(name);
                                mLabelText.setText(mTimeClockEvent.getName());
                                configureHeaderAndFooter();
                            }
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });
                    builder.show();
                }
            });
            mRepeatRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The day popup edits a copy of the weekly event. The chosen days are copied
                    // into the real event only on confirm, and only if tweaking is allowed.
                    final WeeklyTimeClockEvent event = new WeeklyTimeClockEvent((WeeklyTimeClockEvent) mTimeClockEvent);

                    GUIHelper.makeDayRepeatPopup(getActivity(), event,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (TimeclockHelper.isCurrentTimeclockTweakingAllowed()) {
                                        ((WeeklyTimeClockEvent) mTimeClockEvent).setDays(event.getActiveDays());
                                        mRepeatText.setText(GUIHelper.daysListString(getContext(),
                                                ((WeeklyTimeClockEvent) mTimeClockEvent).getActiveDays(), false));
                                    }
                                }
                            });
                }
            });
            mModesRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.select_modes);
                    builder.setCancelable(false);

                    // The modes list excludes suspend. Its index i is used both for modeNames and
                    // for the event's selected-modes array.
                    final List<TimeclockMode> modes = BuilderManager.getInstance().getCurrentTimeClock().getModesWithoutSuspend();
                    String[] modeNames = new String[modes.size()];

                    for (int i = 0; i < modeNames.length; i++) {
                        modeNames[i] = TimeclockHelper.getLocalizedTimeClockModeName(getActivity(),
                                modes.get(i).getName());
                    }

                    // originalSelected is a snapshot taken before any edits, while selected tracks
                    // each change made through this dialog. The Cancel button compares the two
                    // arrays.
                    final boolean[] originalSelected = mTimeClockEvent.getSelectedModes().clone();
                    final boolean[] selected = originalSelected.clone();

                    builder.setMultiChoiceItems(modeNames, mTimeClockEvent.getSelectedModes(), new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            TimeclockMode mode = modes.get(which);

                            if (isChecked) {
                                // Modes change on the event right away, even before OK is pressed.
                                // Cancel rolls them back.
                                mTimeClockEvent.addMode(mode);
                                selected[which] = true;
                            } else {
                                // At least one mode must remain. Unchecking the last one re-checks
                                // the list item and leaves the event unchanged.
                                if (mTimeClockEvent.getModes().size() > 1) {
                                    mTimeClockEvent.removeMode(mode);
                                    selected[which] = false;
                                } else {
                                    ((AlertDialog) dialog).getListView().setItemChecked(which, true);
                                }
                            }
                        }
                    });

                    // The event already holds the new modes at this point, so OK only refreshes
                    // the summary text.
                    builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (TimeclockHelper.isCurrentTimeclockTweakingAllowed()) {
                                mModesText.setText(TimeclockHelper.getLocalizedModesString(getActivity(), mTimeClockEvent));
                            }
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reverts only the entries that changed. For example, with original
                            // [true, false] the user checks item 1 and unchecks item 0, giving
                            // [false, true]. Cancel then adds mode 0 back and removes mode 1.
                            for (int i = 0; i < originalSelected.length; i++) {
                                if (selected[i] != originalSelected[i]) {
                                    if (originalSelected[i]) {
                                        mTimeClockEvent.addMode(modes.get(i));
                                    } else {
                                        mTimeClockEvent.removeMode(modes.get(i));
                                    }
                                }
                            }
                        }
                    });

                    // The dialog is created before it is shown so its list view can be set up.
                    // When tweaking is off the list is disabled, and the transparent selector
                    // hides touch highlights.
                    AlertDialog dialog = builder.create();
                    dialog.getListView().setEnabled(TimeclockHelper.isCurrentTimeclockTweakingAllowed());
                    dialog.getListView().setSelector(android.R.color.transparent);

                    dialog.show();
                }
            });
        } else {
            // Without builder support the rows cannot be edited, so their chevrons are hidden.
            mLabelRow.findViewById(R.id.label_row_chevron).setVisibility(View.GONE);
            mRepeatRow.findViewById(R.id.timeclock_event_repeat_row_chevron).setVisibility(View.GONE);
            mDatesRow.findViewById(R.id.timeclock_event_dates_row_chevron).setVisibility(View.GONE);
            mModesRow.findViewById(R.id.timeclock_event_modes_row_chevron).setVisibility(View.GONE);
        }
    }

    @Override
    protected void goToAudioPresetPicker() {
        //No-op
    }

    @Override
    protected void goToAddRemoveZones() {
        try {
            // Points BuilderManager at the root area before opening the zone picker. If the system
            // is not loaded, the error is logged and the picker opens with whatever area was
            // current before.
            BuilderManager.getInstance().setCurrentArea(ProjectManager.getInstance().getDefaultProject().getRootArea());
        } catch (SystemNotLoadedException e) {
            AppLog.e(LOGGER_TAG,
                    "System not loaded: unable to initialize current area", e);
        }

        TimeclockEventEditorAddRemoveZonesFragment frag = new TimeclockEventEditorAddRemoveZonesFragment();

        BuilderConstant.BuilderUiHost uiHost = BuilderManager.getInstance()
                .getCurrentUIHost();

        // Replaces the content of the host's container and adds the change to the back stack, so
        // Back returns to this editor.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(uiHost.getFragmentContainerID(), frag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }

    private void goToAddRemoveDates() {
        // Opens the holiday dates editor the same way the zone picker is opened, without changing
        // the current area.
        TimeclockEventEditorAddRemoveDatesFragment frag = new TimeclockEventEditorAddRemoveDatesFragment();

        BuilderConstant.BuilderUiHost uiHost = BuilderManager.getInstance()
                .getCurrentUIHost();

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(uiHost.getFragmentContainerID(), frag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragmentTransaction.commit();
    }

    private void changeToFixedTime() {
        // Only the offset type changes. The hours and minutes stored in the event are kept.
        mTimeClockEvent.setOffsetType(DradalorConstant.OffsetType.Fixed);
    }

    private void changeToAstronomicTime() {
        // Restores both astronomic settings from the spinners, which keep their positions while
        // the fixed tab is showing.
        setAstronomicEventFromSpinner(mAstronomicSunriseSunsetSpinner.getSelectedItemPosition());
        setAstronomicOffsetTypeFromSpinner(mAstronomicBeforeAtAfterSpinner.getSelectedItemPosition());
    }

    private void setBeforeAtAfterSpinner() {
        // Before maps to 0 and At maps to 1. Every other offset type, including After, maps to 2.
        if (mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.Before) {
            mAstronomicBeforeAtAfterSpinner.setSelection(0);
        } else if (mTimeClockEvent.getOffsetType() == DradalorConstant.OffsetType.At) {
            mAstronomicBeforeAtAfterSpinner.setSelection(1);
        } else {
            mAstronomicBeforeAtAfterSpinner.setSelection(2);
        }
    }

    private void setSunriseSunsetSpinner() {
        // A variable event other than sunrise or sunset leaves the spinner where it was.
        if (mTimeClockEvent.getVariableEvent() == DradalorConstant.VariableEvent.Sunrise) {
            mAstronomicSunriseSunsetSpinner.setSelection(0);
        } else if (mTimeClockEvent.getVariableEvent() == DradalorConstant.VariableEvent.Sunset) {
            mAstronomicSunriseSunsetSpinner.setSelection(1);
        }
    }

    private void setAstronomicOffsetTypeFromSpinner(int idx) {
        // The inverse of setBeforeAtAfterSpinner: 0 is Before, 1 is At, and any other index is
        // After.
        if (idx == 0) {
            mTimeClockEvent.setOffsetType(DradalorConstant.OffsetType.Before);
        } else if (idx == 1) {
            mTimeClockEvent.setOffsetType(DradalorConstant.OffsetType.At);
        } else {
            mTimeClockEvent.setOffsetType(DradalorConstant.OffsetType.After);
        }
    }

    private void setAstronomicEventFromSpinner(int idx) {
        // Any index other than 0 selects sunset.
        boolean isSunrise = idx == 0;
        if (isSunrise) {
            mTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.Sunrise);
        } else {
            mTimeClockEvent.setVariableEvent(DradalorConstant.VariableEvent.Sunset);
        }
    }

    private void configureEditMode() {
        // A single flag governs the whole screen. When tweaking is off, every picker, spinner, tab
        // and editable row is disabled, the live-edit row is hidden, the chevrons are hidden, and
        // the show-levels row reads no_timeclock_edits instead of test_event.
        boolean timeclockTweakingAllowed = TimeclockHelper.isCurrentTimeclockTweakingAllowed();
        mFixedTimePicker.setEnabled(timeclockTweakingAllowed);
        mAstronomicBeforeAtAfterSpinner.setEnabled(timeclockTweakingAllowed);
        mAstronomicSunriseSunsetSpinner.setEnabled(timeclockTweakingAllowed);
        mAstronomicHoursPicker.setEnabled(timeclockTweakingAllowed);
        mAstronomicMinutesPicker.setEnabled(timeclockTweakingAllowed);

        mTimeSelectorTabHost.getTabWidget().getChildTabViewAt(0).setEnabled(timeclockTweakingAllowed);
        mTimeSelectorTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(timeclockTweakingAllowed);

        mLabelRow.setEnabled(timeclockTweakingAllowed);
        mLabelRow.findViewById(R.id.label_text).setEnabled(timeclockTweakingAllowed);
        mLabelRow.findViewById(R.id.label_value_text).setEnabled(timeclockTweakingAllowed);

        mShowLevelsRow.setEnabled(timeclockTweakingAllowed);

        mModesRow.setEnabled(timeclockTweakingAllowed);
        mModesRow.findViewById(R.id.timeclock_event_modes_text).setEnabled(timeclockTweakingAllowed);
        mModesRow.findViewById(R.id.timeclock_event_modes_value_text).setEnabled(timeclockTweakingAllowed);

        mRepeatRow.setEnabled(timeclockTweakingAllowed);
        mRepeatRow.findViewById(R.id.timeclock_event_repeat_text).setEnabled(timeclockTweakingAllowed);
        mRepeatRow.findViewById(R.id.timeclock_event_repeat_value_text).setEnabled(timeclockTweakingAllowed);

        mDatesRow.setEnabled(timeclockTweakingAllowed);
        mDatesRow.findViewById(R.id.timeclock_event_dates_text).setEnabled(timeclockTweakingAllowed);
        mDatesRow.findViewById(R.id.timeclock_event_dates_value_text).setEnabled(timeclockTweakingAllowed);

        GUIHelper.setVisibility(mLiveEditsEnableRow, timeclockTweakingAllowed);
        GUIHelper.setVisibility(mLiveEditsSeparator, timeclockTweakingAllowed);

        GUIHelper.setVisibility(mModesRow.findViewById(R.id.timeclock_event_modes_row_chevron), timeclockTweakingAllowed);
        GUIHelper.setVisibility(mRepeatRow.findViewById(R.id.timeclock_event_repeat_row_chevron), timeclockTweakingAllowed);
        GUIHelper.setVisibility(mDatesRow.findViewById(R.id.timeclock_event_dates_row_chevron), timeclockTweakingAllowed);

        if (!timeclockTweakingAllowed) {
            ((TextView) mShowLevelsRow.findViewById(R.id.show_levels_text)).setText(R.string.no_timeclock_edits);
        } else {
            ((TextView) mShowLevelsRow.findViewById(R.id.show_levels_text)).setText(R.string.test_event);
        }
    }

    @Override
    protected boolean handlePreviousFragmentInstance() {
        // Always returns false for this editor.
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A change to the homeowner editing preference cancels the whole builder session and
        // closes the activity. Changes to any other key are ignored.
        if (key.equals("com.dradalor.lutronhome.enable_homeowner_editing")) {
            BuilderManager.getInstance().cancelSession();
            finishActivity();
        }
    }

    @Override
    protected void fire() {
        // With pending changes the whole edited event is fired. Without them, only the event's
        // action is fired.
        if(BuilderManager.getInstance().areTherePendingChanges()) {
            FireHelper.fireTimeClockEvent(BuilderManager.getInstance().getCurrentTimeClockEvent());
        } else {
            FireHelper.fireTimeClockEventAction(BuilderManager.getInstance().getCurrentTimeClockEvent());
        }
    }

    @Override
    protected void goBackToPreviousScreen() {
        // Finishes the activity instead of popping a fragment. The delete handler uses this after
        // a successful deletion.
        getActivity().finish();
    }

    @Override
    protected String getEditType() {
        return "Timeclock event editing";
    }

    @Override
    public Integer getIntegrationId() {
        // Returns the parent timeclock's integration id, or 0 when no event is loaded.
        if(mTimeClockEvent != null) {
            return mTimeClockEvent.getParentTimeClock().getIntegrationId();
        }
        return 0;
    }

    @Override
    public void timeclockEventEnabledUpdateReceived(int eventNumber, int state) {
        // Updates for other event numbers are ignored. A state of 1 means enabled and any other
        // value means disabled. The switch change is posted to the main looper, and the flag is
        // lowered around it so the switch listener does not send the value back. For example,
        // state 1 for the event being edited checks the switch without sending a command.
        if(mTimeClockEvent != null && mTimeClockEvent.getEventNumber() == eventNumber) {
            final boolean eventState = (state == 1);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if(mStatusSwitch != null) {
                        mStatusToggledByUser = false;
                        mStatusSwitch.setChecked(eventState);
                        mStatusToggledByUser = true;
                    }
                }
            });
        }
    }

    @Override
    public void timeclockModeReceived(String timeClockMode) {

    }
}
