package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Holds a fan speed as a string, with no range checking.
 */
public class LeapFanSpeedParameterModel
{

    @JsonProperty(value="FanSpeed")
    private String fanSpeed;

    /**
     * @return the FanSpeed
     */
    public String getFanSpeed() {
        return fanSpeed;
    }

    /**
     * @param FanSpeed the FanSpeed to set
     */
    public void setFanSpeed(final String FanSpeed) {
        this.fanSpeed = FanSpeed;
    }

}
