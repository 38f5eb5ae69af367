/*
 * Holds hue and saturation as primitive floats under the JSON keys Hue and Saturation. Because
 * they are primitives, a missing key leaves the value at 0 rather than null.
 */
package com.dradalor.leaplib.leapmodel.zone;

import com.fasterxml.jackson.annotation.JsonProperty;

public class HSVTuningLevel {
    @JsonProperty("Hue")
    private float mHue;

    @JsonProperty("Saturation")
    private float mSaturation;

    public float getHue() {
        return mHue;
    }

    public void setHue(final float hue) {
        mHue = hue;
    }

    public float getSaturation() {
        return mSaturation;
    }

    public void setSaturation(final float saturation) {
        mSaturation = saturation;
    }
}
