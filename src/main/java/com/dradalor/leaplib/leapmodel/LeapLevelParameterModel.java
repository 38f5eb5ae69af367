/*
 * Holds one Level as a primitive int, which reads 0 when the key is absent.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapLevelParameterModel
{

    @JsonProperty(value = "Level")
    private int mLevel;

    public int getLevel()
    {
        return mLevel;
    }

    public void setLevel(final int level)
    {
        this.mLevel = level;
    }
}
