/*
 * Holds a Level and a Tilt value, both boxed Integers. Either one can be null when its JSON key is
 * absent, unlike the int level in LeapLevelParameterModel.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapLevelAndTiltParameterModel
{
    @JsonProperty(value = "Level")
    private Integer mLevel;

    @JsonProperty(value = "Tilt")
    private Integer mTilt;

    /**
     * @return the mTilt
     */
    public Integer getTilt()
    {
        return mTilt;
    }

    /**
     * @param mTilt
     *            set the mTilt,
     */
    public void setTilt(final Integer mTilt)
    {
        this.mTilt = mTilt;
    }

    public Integer getLevel()
    {
        return mLevel;
    }

    public void setLevel(final Integer level)
    {
        this.mLevel = level;
    }
}
