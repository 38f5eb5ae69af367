/*
 * Carries a level, a vibrancy and a nested colour-tuning status, each bound by Jackson to its own
 * JSON key.
 */
package com.dradalor.leaplib.leapmodel.zone;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("WeakerAccess")
public class LeapSpectrumTuningLevelParameterModel {
    /**
     * Boxed Integers stay null when absent, unlike the primitive floats in HSVTuningLevel, so
     * unset and zero stay distinct.
     */
    @JsonProperty("Level")
    private Integer mLevel;

    @JsonProperty("Vibrancy")
    private Integer mVibrancy;

    public Integer getLevel() {
        return mLevel;
    }

    public void setLevel(Integer level) {
        mLevel = level;
    }

    public Integer getVibrancy() {
        return mVibrancy;
    }

    public void setVibrancy(Integer vibrancy) {
        mVibrancy = vibrancy;
    }
    /**
     * Declared below the accessors, but Jackson binds it by its annotation, not by its position.
     */
    @JsonProperty("ColorTuningStatus")
    private ColorTuningStatus mColorTuningStatus;

    public ColorTuningStatus getColorTuningStatus() {
        return mColorTuningStatus;
    }

    public void setColorTuningStatus(ColorTuningStatus colorTuningStatus) {
        mColorTuningStatus = colorTuningStatus;
    }
}
