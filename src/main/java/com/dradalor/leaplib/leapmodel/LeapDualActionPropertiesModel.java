/*
 * Holds two preset links, one for the press and one for the release of a dual-action control.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapDualActionPropertiesModel
{

    /**
     * Both presets are LeapHrefModel links, set independently, and either may be null.
     */
    @JsonProperty(value = "PressPreset")
    private LeapHrefModel mPressPreset;

    @JsonProperty(value = "ReleasePreset")
    private LeapHrefModel mReleasePreset;

    public LeapHrefModel getPressPreset()
    {
        return mPressPreset;
    }

    public void setPressPreset(final LeapHrefModel pressPreset)
    {
        mPressPreset = pressPreset;
    }

    public LeapHrefModel getReleasePreset()
    {
        return mReleasePreset;
    }

    public void setReleasePreset(final LeapHrefModel releasePreset)
    {
        mReleasePreset = releasePreset;
    }
}
