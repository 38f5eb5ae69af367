/*
 * Groups two colour settings, each under its own JSON key: a hue-and-saturation level and a white
 * colour-temperature level. Neither has a default, so either can be null.
 */
package com.dradalor.leaplib.leapmodel.zone;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ColorTuningStatus {
    @JsonProperty("HSVTuningLevel")
    private HSVTuningLevel mHSVTuningLevel;

    /**
     * Stays null when the JSON omits WhiteTuningLevel.
     */
    @JsonProperty("WhiteTuningLevel")
    private WhiteTuningLevel mWhiteTuningLevel;


    public WhiteTuningLevel getWhiteTuningLevel() {
        return mWhiteTuningLevel;
    }

    public void setWhiteTuningLevel(WhiteTuningLevel whiteTuningLevel) {
        mWhiteTuningLevel = whiteTuningLevel;
    }

    public HSVTuningLevel getHSVTuningLevel() {
        return mHSVTuningLevel;
    }

    public void setHSVTuningLevel(final HSVTuningLevel hsvTuningLevel) {
        mHSVTuningLevel = hsvTuningLevel;
    }
}
