/*
 * Lets the user pick an astronomical event type and a signed hour-and-minute offset from it with
 * four NumberPickers, and reports the choice as an event type plus a Joda Duration. The offset
 * picker chooses before, at or after, and its position decides the sign; at the at position the
 * hour and minute pickers are pinned to zero. setTimeStringStrategy must be called before use,
 * because it fills every picker's labels and ranges from the strategy. Every picker change
 * re-clamps the hour and minute ranges before the listener is told.
 */
package com.dradalor.uicomponents.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.dradalor.model.enums.AstronomicOffsetEnum;
import com.dradalor.model.enums.AstronomicTypeEnum;
import com.dradalor.model.interfaces.OnAstronomicalTimeChangeListener;
import com.dradalor.uicomponents.R;
import com.dradalor.uicomponents.interfaces.ITimeStringStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.joda.time.Duration;

public class CustomAstronomicalTimePicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private final int DEFAULT_MAX_OFFSET_HOUR_ASTRONOMIC = 12;

    private ITimeStringStrategy mStrategy = null;
    private FixSizeNumberPicker mAstronomicTypePicker = null;
    private FixSizeNumberPicker mAstronomicOffsetPicker = null;
    private FixSizeNumberPicker mAstronomicHourPicker = null;
    private FixSizeNumberPicker mAstronomicMinPicker = null;
    /**
     * Holds the enum constants in declaration order, and the type picker's value is used as an
     * index into this list, so the labels shown by that picker must follow the same order.
     */
    private List<AstronomicTypeEnum> mAstronomicType = null;
    private OnAstronomicalTimeChangeListener mOnTimeChangeListener = null;
    /**
     * Upper bound of the hour picker; when the hour reaches it only zero minutes are allowed, so
     * the largest offset is exactly this many hours.
     */
    private int mMaxAstronomicOffset = DEFAULT_MAX_OFFSET_HOUR_ASTRONOMIC;

    public CustomAstronomicalTimePicker(Context context) {
        this(context, null);
    }

    public CustomAstronomicalTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomAstronomicalTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.custom_astronomical_time_picker, this);

        mAstronomicTypePicker = findViewById(R.id.np_astronomic_type);
        mAstronomicOffsetPicker = findViewById(R.id.np_time_difference);
        mAstronomicHourPicker = findViewById(R.id.np_hour_difference);
        mAstronomicMinPicker = findViewById(R.id.np_min_difference);

        mAstronomicTypePicker.setOnValueChangedListener(this);
        mAstronomicOffsetPicker.setOnValueChangedListener(this);
        mAstronomicHourPicker.setOnValueChangedListener(this);
        mAstronomicMinPicker.setOnValueChangedListener(this);

        mAstronomicType = Arrays.asList(AstronomicTypeEnum.values());
    }

    public AstronomicTypeEnum getAstronomicType(){
        return mAstronomicType.get(mAstronomicTypePicker.getValue());
    }

    public void setAstronomicType(AstronomicTypeEnum astronomicType){
        // Look for the index of the provided AstronomicType
        int index = mAstronomicType.indexOf(astronomicType);

        // Set the provided AstronomicType's index at the position
        mAstronomicTypePicker.setValue(index);
    }
    
    /**
     * Only stores the bound: hour labels are built from it in setTimeStringStrategy, so call this
     * first, while the new range is applied on the next reset.
     */
    public void setMaxAstronomicOffset(int hour){
        mMaxAstronomicOffset = hour;
    }

    public Duration getAstronomicOffset(){
        // The picker's position is compared with each enum's sort order, so those sort orders must
        // equal the label positions BEFORE, AT, AFTER set in setTimeStringStrategy. A position at
        // or below AT gives a negated offset, which at AT is zero because both pickers are pinned
        // there.
        if (mAstronomicOffsetPicker.getValue() > AstronomicOffsetEnum.AT.getSortOrder()){
            return Duration.standardHours(mAstronomicHourPicker.getValue()).plus(Duration.standardMinutes(mAstronomicMinPicker.getValue()));
        }
        else{
            return Duration.standardHours(-mAstronomicHourPicker.getValue()).plus(Duration.standardMinutes(-mAstronomicMinPicker.getValue()));
        }
    }

    public void setAstronomicOffset(Duration duration){

        if(duration.getMillis() < 0) {
            mAstronomicOffsetPicker.setValue(AstronomicOffsetEnum.BEFORE.getSortOrder());
        }
        else if(duration.getMillis() > 0){
            mAstronomicOffsetPicker.setValue(AstronomicOffsetEnum.AFTER.getSortOrder());
        }
        else{
            mAstronomicOffsetPicker.setValue(AstronomicOffsetEnum.AT.getSortOrder());
        }

        // Splits the absolute value: for example, minus 90 minutes gives BEFORE with hours 1 and
        // minutes 30.
        int minutes = (int) (duration.abs().getStandardMinutes() % 60);
        int hours = (int) duration.abs().getStandardHours();

        // Widens both ranges first so setValue is not clamped by a range narrowed earlier, such as
        // 0..0 after AT, and resetHourAndMinPickers narrows them again afterwards. With a maximum
        // of 12, a duration of 12 h 30 m sets hour 12, and the reset then forces minutes to 0.
        resetHourPicker(mMaxAstronomicOffset, 0);
        resetMinPicker(59, 0);
        mAstronomicMinPicker.setValue(minutes);
        mAstronomicHourPicker.setValue(hours);

        resetHourAndMinPickers();
    }

    public void setTimeStringStrategy(ITimeStringStrategy strategy) {
        mStrategy = strategy;
        // Hour labels are built from the current maximum offset, one entry per hour from 0 up to
        // it.
        setValuesToPicker(mAstronomicHourPicker, getHours().toArray(new String[0]));
        setValuesToPicker(mAstronomicMinPicker, getMins().toArray(new String[0]));

        String[] astroArr = new String[]{
                mStrategy.asString(AstronomicTypeEnum.Sunrise),
                mStrategy.asString(AstronomicTypeEnum.Sunset)};
        setValuesToPicker(mAstronomicTypePicker, astroArr);

        String[] astroOffsetArr = new String[]{
                mStrategy.asString(AstronomicOffsetEnum.BEFORE),
                mStrategy.asString(AstronomicOffsetEnum.AT),
                mStrategy.asString(AstronomicOffsetEnum.AFTER)};
        setValuesToPicker(mAstronomicOffsetPicker, astroOffsetArr);

        // Leaves the offset picker where setValuesToPicker put it, at middle position 1 of its
        // three labels (AT), while the other pickers start at position 0.
        initNumPicker();
    }

    private void initNumPicker() {
        mAstronomicHourPicker.setValue(0);
        mAstronomicMinPicker.setValue(0);
        mAstronomicTypePicker.setValue(0);
    }

    public void setOnTimeChangedListener(OnAstronomicalTimeChangeListener mOnTimeChangeListener) {
        this.mOnTimeChangeListener = mOnTimeChangeListener;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Re-clamps the ranges first, so the offset computed below reflects the values after a
        // switch to AT or to the maximum hour.
        resetHourAndMinPickers();
        if (mOnTimeChangeListener != null) {
            AstronomicTypeEnum type = mAstronomicType.get(mAstronomicTypePicker.getValue());
            Duration offset;
            if (mAstronomicOffsetPicker.getValue() == AstronomicOffsetEnum.BEFORE.getSortOrder()){
                offset = Duration.standardHours(-mAstronomicHourPicker.getValue()).plus(Duration.standardMinutes(-mAstronomicMinPicker.getValue()));
            }
            else if (mAstronomicOffsetPicker.getValue() == AstronomicOffsetEnum.AFTER.getSortOrder()){
                offset = Duration.standardHours(mAstronomicHourPicker.getValue()).plus(Duration.standardMinutes(mAstronomicMinPicker.getValue()));
            }
            else{
                offset = Duration.ZERO;
            }
            mOnTimeChangeListener.onAstronomicalTimeChange(type, offset);
        }
    }

    private void setValuesToPicker(NumberPicker numPicker, String[] values) {
        numPicker.setMaxValue(values.length - 1);
        numPicker.setMinValue(0);
        // Starts at the middle entry; for three labels that is position 1.
        numPicker.setValue(values.length / 2);
        numPicker.setWrapSelectorWheel(false);
        numPicker.setDisplayedValues(values);

        // Keeps the picker's inner text field from taking focus, so values change only by
        // scrolling.
        numPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    private ArrayList<String> getHours() {
        ArrayList<String> arr = new ArrayList<>();
        for (int i = 0; i <= mMaxAstronomicOffset; i++) {
            arr.add(i + " " + mStrategy.asString(10));
        }
        return arr;
    }

    private ArrayList<String> getMins() {
        ArrayList<String> arr = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            arr.add(i + " " + mStrategy.asString(12));
        }
        return arr;
    }

    /**
     * The first argument becomes the maximum and the second the minimum; resetMinPicker works the
     * same way.
     */
    private void resetHourPicker(int hourRange, int minRange) {
        mAstronomicHourPicker.setMinValue(minRange);
        mAstronomicHourPicker.setMaxValue(hourRange);
    }

    private void resetMinPicker(int hourRange, int minRange) {
        mAstronomicMinPicker.setMinValue(minRange);
        mAstronomicMinPicker.setMaxValue(hourRange);
    }

    private void resetHourAndMinPickers(){
        // if we are on AT, all time would be 0
        if (mAstronomicOffsetPicker.getValue() != AstronomicOffsetEnum.AT.getSortOrder()){
            resetHourPicker(mMaxAstronomicOffset, 0);
            // if the hour is at the maximum offset, we need to also reset min. Only show possible 0;
            if (mAstronomicHourPicker.getValue() == mMaxAstronomicOffset){
                mAstronomicMinPicker.setValue(0);
                resetMinPicker(0, 0);
            }
            // normal case, hour below the maximum offset.
            else{
                resetMinPicker(59, 0);
            }
        }
        else{
            // Each value is set to zero before its range shrinks to 0..0.
            mAstronomicMinPicker.setValue(0);
            resetMinPicker(0, 0);
            mAstronomicHourPicker.setValue(0);
            resetHourPicker(0,0);
        }
    }
}
