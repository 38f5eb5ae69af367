/*
 * Captures the reported status of one zone as Jackson binds it from JSON. It holds the zone's
 * link, its level and tilt, availability and switched level as enums, vibrancy, color tuning
 * status and fan speed. Every field is a boxed or object type, so any key absent from a given
 * message stays null. Callers must therefore tell a missing value from a real one.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapenum.SwitchedZoneLevel;
import com.dradalor.leaplib.leapenum.ZoneAvailabilityEnum;
import com.dradalor.leaplib.leapmodel.zone.ColorTuningStatus;

public class LeapZoneStatusModel {

    @JsonProperty("href")
    private String href;

    @JsonProperty("Zone")
    private LeapHrefModel zone;

    @JsonProperty("Level")
    private Float level;
	
	@JsonProperty("Tilt")
    private Float tilt;

    @JsonProperty("Availability")
    private ZoneAvailabilityEnum mAvailability;

    /**
     * No setter exists for this field; Jackson fills it through the annotation on the field
     * itself, and Java code can only read it.
     */
    @JsonProperty("SwitchedLevel")
    private SwitchedZoneLevel switchedLevel;

    @JsonProperty("Vibrancy")
    private Integer mVibrancy;

    @JsonProperty("ColorTuningStatus")
    private ColorTuningStatus mColorTuningStatus;

    /**
     * Kept as a raw string rather than an enum, so any value the JSON sends is accepted unchanged.
     */
    @JsonProperty("FanSpeed")
    private String fanSpeed;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public LeapHrefModel getZone() {
        return zone;
    }

    public void setZone(LeapHrefModel zone) {
        this.zone = zone;
    }

    public Float getLevel() {
        return level;
    }

    public void setLevel(Float level) {
        this.level = level;
    }
	
	public Float getTilt() {
        return tilt;
    }

    public void setTilt(Float tilt) {
        this.tilt = tilt;
    }

    public ZoneAvailabilityEnum getAvailability() {
        return mAvailability;
    }

    public void setAvailability(ZoneAvailabilityEnum availability) {
        this.mAvailability = availability;
    }

    public SwitchedZoneLevel getSwitchedLevel() {
        return switchedLevel;
    }

    public Integer getVibrancy() {
        return mVibrancy;
    }

    public void setVibrancy(final Integer vibrancy) {
        this.mVibrancy = vibrancy;
    }

    public ColorTuningStatus getColorTuningStatus() {
        return mColorTuningStatus;
    }

    public void setColorTuningStatus(final ColorTuningStatus colorTuningStatus) {
        this.mColorTuningStatus = colorTuningStatus;
    }

    public String getFanSpeed() {
        return fanSpeed;
    }

    public void setFanSpeed(String fanSpeed) {
        this.fanSpeed = fanSpeed;
    }
}
