package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Date and time parts of a LEAP timestamp. Month is 1-based as the bridge sends it. Each part is
 * an Integer, so a part missing from the message stays null.
 */
public class LeapTimestampModel
{
    @JsonProperty(value = "Year")
    private Integer mYear;

    /**
     * Calendar months start at 0, so subtract 1 before setting Calendar.MONTH. For example, Month
     * 3 (March) becomes Calendar.MONTH 2.
     */
    @JsonProperty(value = "Month")
    private Integer mMonth;

    @JsonProperty(value = "Day")
    private Integer mDay;

    @JsonProperty(value = "Hour")
    private Integer mHour;

    @JsonProperty(value = "Minute")
    private Integer mMinute;

    /**
     * There are no setters; Jackson fills the annotated private fields. Check for null before
     * unboxing, because unboxing a missing part throws NullPointerException.
     */
    public Integer getYear() {
        return mYear;
    }

    public Integer getMonth() {
        return mMonth;
    }

    public Integer getDay() {
        return mDay;
    }

    public Integer getHour() {
        return mHour;
    }

    public Integer getMinute() {
        return mMinute;
    }
}
