/*
 * Holds tuning trim settings for a resource: a high-end trim, a low-end trim and the resource's
 * href, each mapped by Jackson to its JSON key.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapTuningSettingModel {

    /**
     * Boxed Double rather than double, so a trim absent from the JSON stays null instead of
     * becoming 0.0.
     */
    @JsonProperty("HighEndTrim")
    private Double highEndTrim;

    @JsonProperty("LowEndTrim")
    private Double lowEndTrim;

    @JsonProperty("href")
    protected String href;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public Double getHighEndTrim() {
        return highEndTrim;
    }

    public void setHighEndTrim(Double highEndTrim) {
        this.highEndTrim = highEndTrim;
    }

    public Double getLowEndTrim() {
        return lowEndTrim;
    }

    public void setLowEndTrim(Double lowEndTrim) {
        this.lowEndTrim = lowEndTrim;
    }
}
