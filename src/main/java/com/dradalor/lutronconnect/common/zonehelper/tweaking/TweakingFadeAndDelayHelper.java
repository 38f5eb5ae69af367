/*
 * Drives the fade and delay editors of a preset assignment. Each editor is a set of hour, minute
 * and second NumberPickers mirrored in zero-padded string arrays and written back as
 * "HH:MM:SS.00". Call setShouldShowFade before init and init before setProgramming; in delay-only
 * mode no fade views are built. Edits go to the holder's assignment, or without a holder to
 * BuilderManager's assignment when its zone is the one given to configureUIForZone. Tapping a
 * title expands that editor and collapses the other.
 */
package com.dradalor.lutronconnect.common.zonehelper.tweaking;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.enums.FontVariantEnum;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.ZonePresetAssignmentHolder;
import com.dradalor.uicomponents.utils.ViewUtils;

public class TweakingFadeAndDelayHelper {

    //All numbers in this class are strings that are zero padded
    private String[] mFadeValues = new String[]{"00", "00", "00"};
    /**
     * Each array holds hour, minute and second at indices HOUR, MINUTE and SECOND as two-digit
     * strings; setupForPresetAssignment replaces the whole array with the split of the
     * assignment's string.
     */
    private String[] mDelayValues = new String[]{"00", "00", "00"};
    /**
     * showOnlyDelay comes from setShouldShowFade and is read in init; the other two record which
     * editor is expanded, and after any title tap only one is true.
     */
    private boolean showDelayPicker, showFadePicker, showOnlyDelay;
    private static final int HOUR = 0;
    private static final int MINUTE = 1;
    private static final int SECOND = 2;
    /**
     * Both durations top out at exactly 4:00:00: at the maximum hour, minute and second are
     * limited to 0, so a value like 4:59:59 cannot be picked.
     */
    private static final int MAX_FADE_HOUR = 4;
    private static final int MAX_FADE_MINUTES = 59;
    private static final int MAX_FADE_SECONDS = 59;
    private static final int MAX_FADE_MINUTES_AT_MAX_HOUR = 0;
    private static final int MAX_FADE_SECONDS_AT_MAX_HOUR = 0;

    private static final int MAX_DELAY_HOUR = 4;
    private static final int MAX_DELAY_MINUTES = 59;
    private static final int MAX_DELAY_SECONDS = 59;
    private static final int MAX_DELAY_MINUTES_AT_MAX_HOUR = 0;
    private static final int MAX_DELAY_SECONDS_AT_MAX_HOUR = 0;

    //Title variables
    private boolean showTitles = true;
    /**
     * Compared by reference with BuilderManager's edited zone when no holder is set.
     */
    private Zone mZone;

    //Room and zone labels
    private TextView mRoomLabel, mZoneLabel;

    //fade pickers
    private TextView mFadeValue, mFadeShownIndicator;
    private View mFadePickerContainer;
    private NumberPicker mFadeHourPicker, mFadeMinutePicker, mFadeSecondsPicker;

    //Delay pickers
    private TextView mDelayValue, mDelayShownIndicator;
    private View mDelayPickerContainer;
    private NumberPicker mDelayHourPicker, mDelayMinutePicker, mDelaySecondsPicker;

    //Programming model for live-editing
    private ZonePresetAssignmentHolder mHolder;

    /**
     * Looks up views by fixed ids, so the layout must contain every id used here. Fade views are
     * only looked up when fade is shown, and the fade fields stay null otherwise.
     */
    public void init(View view) {
        // In delay-only mode delay starts expanded; otherwise fade starts expanded and delay
        // collapsed.
        showDelayPicker = showOnlyDelay;
        showFadePicker = !showDelayPicker;

        // Each container gets its own copy of one drawable, so the stroke set here applies to each.
        GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(view.getContext(), R.drawable.background_outline);
        shape.setStroke(view.getResources()
                        .getDimensionPixelOffset(R.dimen.border_stroke_width),
                ViewUtils.getColorFromAttributes((Activity) view.getContext(), R.attr.colorAccent));

        if (!showOnlyDelay) {
            mFadeHourPicker = (NumberPicker) view.findViewById(R.id.fade_picker_hour);
            mFadeMinutePicker = (NumberPicker) view.findViewById(R.id.fade_picker_minute);
            mFadeSecondsPicker = (NumberPicker) view.findViewById(R.id.fade_picker_sec);

            // Blocking descendant focus keeps the picker's inner text field from taking focus, so
            // values are changed through the wheel rather than typed.
            mFadeHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mFadeMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            mFadeSecondsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            // Hour has no formatter, so it shows 0 to 4 unpadded, while minutes and seconds show
            // 00 to 59.
            setMinMaxAndFormatter(mFadeHourPicker, 0, MAX_FADE_HOUR, null);
            setMinMaxAndFormatter(mFadeMinutePicker, 0, MAX_FADE_MINUTES, new TimeFormatter());
            setMinMaxAndFormatter(mFadeSecondsPicker, 0, MAX_FADE_SECONDS, new TimeFormatter());

            // Hour does not wrap, so scrolling past 4 does not jump back to 0; minutes and seconds
            // still wrap.
            mFadeHourPicker.setWrapSelectorWheel(false);
            mFadeHourPicker.setOnValueChangedListener((numberPicker, oldval, newval) -> {
                mFadeValues[HOUR] = formatTime(newval);

                // Lowering the minute and second maximums to 0 moves those pickers to 0 without
                // firing their listeners, so the array is zeroed by hand. Example: 03:25:10
                // changed to hour 4 becomes 04:00:00.
                if (newval == MAX_FADE_HOUR) {
                    mFadeMinutePicker.setMaxValue(MAX_FADE_MINUTES_AT_MAX_HOUR);
                    mFadeSecondsPicker.setMaxValue(MAX_FADE_SECONDS_AT_MAX_HOUR);
                    mFadeValues[SECOND] = "00";
                    mFadeValues[MINUTE] = "00";
                } else if (oldval == MAX_FADE_HOUR) {
                    mFadeMinutePicker.setMaxValue(MAX_FADE_MINUTES);
                    mFadeSecondsPicker.setMaxValue(MAX_FADE_SECONDS);
                }

                // Each picker change rewrites the edited assignment's fade and the readout.
                updateFade();
            });

            mFadeMinutePicker.setOnValueChangedListener((numberPicker, oldval, newval) -> {
                mFadeValues[MINUTE] = formatTime(newval);
                updateFade();
            });

            mFadeSecondsPicker.setOnValueChangedListener((numberPicker, oldval, newval) -> {
                mFadeValues[SECOND] = formatTime(newval);
                updateFade();
            });

            mFadeValue = (TextView) view.findViewById(R.id.fade_value);
            View fadeTitleContainer = view.findViewById(R.id.fade_title_container);
            mFadePickerContainer = view.findViewById(R.id.fade_numberpicker_body);
            View fadeBodyPickerTotalContainer = view.findViewById(R.id.fade_total_container);
            fadeBodyPickerTotalContainer.setBackground(shape);
            mFadeShownIndicator = (TextView) view.findViewById(R.id.fade_plus_minus);
            // Tapping the fade title expands fade and collapses delay.
            fadeTitleContainer.setOnClickListener(new showOrHideFadeClickListener());
        } else {
            // In delay-only mode the whole fade block is hidden and the fade fields stay null; the
            // other fade accesses are reached only when fade is shown.
            view.findViewById(R.id.fade_total_container).setVisibility(View.GONE);
        }

        mDelayHourPicker = (NumberPicker) view.findViewById(R.id.delay_picker_hour);
        mDelayMinutePicker = (NumberPicker) view.findViewById(R.id.delay_picker_minute);
        mDelaySecondsPicker = (NumberPicker) view.findViewById(R.id.delay_picker_sec);

        mDelayHourPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mDelayMinutePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mDelaySecondsPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        setMinMaxAndFormatter(mDelayHourPicker, 0, MAX_DELAY_HOUR, null);
        setMinMaxAndFormatter(mDelayMinutePicker, 0, MAX_DELAY_MINUTES, new TimeFormatter());
        setMinMaxAndFormatter(mDelaySecondsPicker, 0, MAX_DELAY_SECONDS, new TimeFormatter());

        mDelayHourPicker.setWrapSelectorWheel(false);

        mDelayHourPicker.setOnValueChangedListener((numberPicker, oldval, newval) -> {
            mDelayValues[HOUR] = formatTime(newval);

            // Same maximum-hour rule as fade, applied to the delay pickers and array.
            if (newval == MAX_DELAY_HOUR) {
                mDelayMinutePicker.setMaxValue(MAX_DELAY_MINUTES_AT_MAX_HOUR);
                mDelaySecondsPicker.setMaxValue(MAX_DELAY_SECONDS_AT_MAX_HOUR);
                mDelayValues[SECOND] = "00";
                mDelayValues[MINUTE] = "00";
            } else if (oldval == MAX_DELAY_HOUR) {
                mDelayMinutePicker.setMaxValue(MAX_DELAY_MINUTES);
                mDelaySecondsPicker.setMaxValue(MAX_DELAY_SECONDS);
            }

            updateDelay();
        });

        mDelayMinutePicker.setOnValueChangedListener((numberPicker, oldval, newval) -> {
            mDelayValues[MINUTE] = formatTime(newval);
            updateDelay();
        });

        mDelaySecondsPicker.setOnValueChangedListener((numberPicker, oldval, newval) -> {
            mDelayValues[SECOND] = formatTime(newval);
            updateDelay();
        });

        mDelayValue = (TextView) view.findViewById(R.id.delay_value);
        View delayTitleContainer = view.findViewById(R.id.delay_title_container);
        mDelayPickerContainer = view.findViewById(R.id.delay_numberpicker_body);
        View delayBodyPickerTotalContainer = view.findViewById(R.id.delay_total_container);
        delayBodyPickerTotalContainer.setBackground(shape.getConstantState().newDrawable());

        //Initialize zone and room label.
        mRoomLabel = (TextView) view.findViewById(R.id.area_label);
        mZoneLabel = (TextView) view.findViewById(R.id.zone_label);

        mRoomLabel.setTypeface(GUIHelper.getThemeFont(mRoomLabel.getContext(), FontVariantEnum.Regular));
        mZoneLabel.setTypeface(GUIHelper.getThemeFont(mZoneLabel.getContext(), FontVariantEnum.Light));

        mDelayShownIndicator = (TextView) view.findViewById(R.id.delay_plus_minus);

        // Applies the initial expanded state chosen at the top of init.
        showOrHidePickers();

        // In delay-only mode the delay title gets no listener, since there is no other editor to
        // switch from.
        if (!showOnlyDelay)
            delayTitleContainer.setOnClickListener(new showOrHideDelayClickListener());
    }

    //Helper method to setup a NumberPicker
    private void setMinMaxAndFormatter(NumberPicker picker, int min, int max, NumberPicker.Formatter formatter) {
        // The minimum is set before the maximum; a null formatter leaves the picker's default
        // formatting.
        picker.setMinValue(min);
        picker.setMaxValue(max);
        if (formatter != null) {
            picker.setFormatter(formatter);
        }
    }

    //Zone change update
    public void setProgramming(ZonePresetAssignmentHolder holder) {
        mHolder = holder;
        // A non-zone object still replaces the holder, so later edits go to its assignment, but no
        // values are loaded.
        if (holder.getDradalorDO().getObjectType() == DradalorObjectType.Zone) {
            setupForPresetAssignment(holder.getPresetAssignment());
        }
    }

    //Update the fade and delay based on what preset assignment selected
    void setupForPresetAssignment(PresetAssignment presetAssignment) {

        if (!showOnlyDelay) {
            // Keeps the first 8 characters, dropping the hundredths, so the stored string needs at
            // least 8 characters with colons at positions 2 and 5. Example: "01:30:05.00" gives
            // 01, 30 and 05.
            String fade = presetAssignment.getFade().substring(0, 8);
            mFadeValues = fade.split(":");
            // Limits are set before the values, so a stored 4-hour time gets minute and second
            // capped at 0, and any other hour gets the full 0 to 59.
            mFadeHourPicker.setMaxValue(MAX_FADE_HOUR);

            if (Integer.parseInt(mFadeValues[HOUR]) == MAX_FADE_HOUR) {
                mFadeMinutePicker.setMaxValue(MAX_FADE_MINUTES_AT_MAX_HOUR);
                mFadeSecondsPicker.setMaxValue(MAX_FADE_SECONDS_AT_MAX_HOUR);
            } else {
                mFadeMinutePicker.setMaxValue(MAX_FADE_MINUTES);
                mFadeSecondsPicker.setMaxValue(MAX_FADE_SECONDS);
            }
            mFadeValue.setText(fade);
            // NumberPicker.setValue does not fire the change listener, so loading a value does not
            // write it back to the assignment.
            updateFadePicker();
        }

        // Delay is loaded in both modes because its pickers are always built.
        String delay = presetAssignment.getDelay().substring(0, 8);
        mDelayValues = delay.split(":");
        mDelayHourPicker.setMaxValue(MAX_DELAY_HOUR);
        if (Integer.parseInt(mDelayValues[HOUR]) == MAX_DELAY_HOUR) {
            mDelayMinutePicker.setMaxValue(MAX_DELAY_MINUTES_AT_MAX_HOUR);
            mDelaySecondsPicker.setMaxValue(MAX_DELAY_SECONDS_AT_MAX_HOUR);
        } else {
            mDelayMinutePicker.setMaxValue(MAX_DELAY_MINUTES);
            mDelaySecondsPicker.setMaxValue(MAX_DELAY_SECONDS);
        }
        mDelayValue.setText(delay);
        updateDelayPicker();
    }


    //Update the room and zone label based user passes showTitles
    public void configureUIForZone(Zone z) {
        // Stored for the BuilderManager comparison in updateFade and updateDelay.
        mZone = z;
        if (showTitles) {
            mZoneLabel.setText(z.getName());
            mRoomLabel.setText((z.getParent()).getName());
        } else {
            // Nothing here makes the labels visible again, so a later call with showTitles true
            // only sets their text.
            mZoneLabel.setVisibility(View.GONE);
            mRoomLabel.setVisibility(View.GONE);
        }
    }

    void setShouldShowFade(boolean showFade) {
        // Must be called before init, which reads showOnlyDelay to decide which views to build.
        showOnlyDelay = !showFade;
    }

    public void setShouldShowTitles(boolean showTitle) {
        showTitles = showTitle;
    }

    private void updateFadePicker() {
        // parseInt accepts the padded strings, so "05" sets the picker to 5.
        mFadeHourPicker.setValue(Integer.parseInt(mFadeValues[HOUR]));
        mFadeMinutePicker.setValue(Integer.parseInt(mFadeValues[MINUTE]));
        mFadeSecondsPicker.setValue(Integer.parseInt(mFadeValues[SECOND]));
    }

    private void updateDelayPicker() {
        mDelayHourPicker.setValue(Integer.parseInt(mDelayValues[HOUR]));
        mDelayMinutePicker.setValue(Integer.parseInt(mDelayValues[MINUTE]));
        mDelaySecondsPicker.setValue(Integer.parseInt(mDelayValues[SECOND]));
    }

    //update fade time and update its value
    private void updateFade() {
        // Example: an array of 01, 30 and 05 gives "01:30:05.00"; the hundredths are always
        // written as 00.
        String fade = mFadeValues[HOUR] + ":" + mFadeValues[MINUTE] + ":" + mFadeValues[SECOND] + ".00";
        PresetAssignment pa = null;

        // Without a holder, only BuilderManager's assignment for this exact zone instance is
        // edited. With a holder, its assignment is edited in place, and if that is null only the
        // readout changes.
        if (mHolder == null) {
            if (BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
                pa = BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
            }
        } else {
            pa = mHolder.getPresetAssignment();
        }

        // Writes only when the string actually differs from the stored fade.
        if (pa != null && !pa.getFade().equals(fade)) {
            pa.setFade(fade);
        }

        // The readout leaves out the hundredths, for example 01:30:05.
        mFadeValue.setText(String.format("%s:%s:%s", mFadeValues[HOUR], mFadeValues[MINUTE], mFadeValues[SECOND]));
    }

    //update delay time and update its value
    private void updateDelay() {
        // Follows updateFade step for step, using the delay array, the delay readout and the
        // assignment's delay.
        String delay = mDelayValues[HOUR] + ":" + mDelayValues[MINUTE] + ":" + mDelayValues[SECOND] + ".00";
        PresetAssignment pa = null;

        if (mHolder == null) {
            if (BuilderManager.getInstance().getCurrentlyEditingZone() == mZone) {
                pa = BuilderManager.getInstance().getCurrentlyEditingPresetAssignment();
            }
        } else {
            pa = mHolder.getPresetAssignment();
        }

        if (pa != null && !pa.getDelay().equals(delay)) {
            pa.setDelay(delay);
        }
        mDelayValue.setText(String.format("%s:%s:%s", mDelayValues[HOUR], mDelayValues[MINUTE], mDelayValues[SECOND]));
    }

    // format the time to xx if xx, and to 0x if only x
    private String formatTime(int time) {
        // Only one-digit results are padded: 7 gives "07" and 42 stays "42".
        String retval = Integer.toString(time);
        if (retval.length() == 1) {
            retval = "0" + retval;
        }
        return retval;
    }

    // Custom time formatter, prepends 0 for single-digit numbers less than 10
    private class TimeFormatter implements NumberPicker.Formatter {
        @Override
        public String format(int value) {
            return formatTime(value);
        }
    }

    private void showOrHidePickers() {
        // In delay-only mode showFadePicker is false and the else-if also fails, so the null fade
        // views are never touched.
        if (showFadePicker) {
            mFadePickerContainer.setVisibility(View.VISIBLE);
            mFadeShownIndicator.setText("-");
        } else if (!showOnlyDelay) {
            mFadePickerContainer.setVisibility(View.GONE);
            mFadeShownIndicator.setText("+");
        }
        if (showDelayPicker) {
            mDelayPickerContainer.setVisibility(View.VISIBLE);
            mDelayShownIndicator.setText("-");
        } else {
            mDelayPickerContainer.setVisibility(View.GONE);
            mDelayShownIndicator.setText("+");
        }
    }

    private class showOrHideDelayClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Expanding one editor always collapses the other, so at most one picker body is
            // visible.
            showDelayPicker = true;
            showFadePicker = false;
            showOrHidePickers();
        }
    }

    private class showOrHideFadeClickListener implements View.OnClickListener {
        public void onClick(View v) {
            showFadePicker = true;
            showDelayPicker = false;
            showOrHidePickers();
        }
    }
}
