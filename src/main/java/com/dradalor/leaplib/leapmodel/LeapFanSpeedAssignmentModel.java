package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Fan speed assignment. Speed and DelayTime are kept as raw strings, exactly as they appear in the
 * message.
 */
public class LeapFanSpeedAssignmentModel
{
    @JsonProperty(value = "href")
    private String href;

    @JsonProperty(value="Parent")
    private LeapHrefModel parent;

    @JsonProperty(value="AssignableResource")
    private LeapHrefModel assignableResource;

    /**
     * A string, not a number, so its value is not checked here.
     */
    @JsonProperty(value="Speed")
    private String speed;

    /**
     * Also a string. Any time format is left to the caller.
     */
    @JsonProperty(value="DelayTime")
    private String delayTime;

    /**
     * @return the href
     */
    public String getHref() {
        return href;
    }

    /**
     * @param href, the href to set
     */
    public void setHref(final String href) {
        this.href = href;
    }

    /**
     * @return the parent
     */
    public LeapHrefModel getParent() {
        return parent;
    }

    /**
     * @param FanParent the FanParent to set
     */
    public void setParent(final LeapHrefModel FanParent) {
        this.parent = FanParent;
    }

    /**
     * @return the AssignableResource
     */
    public LeapHrefModel getAssignableResource() {
        return assignableResource;
    }

    /**
     * @param assignableResource, the assignableResource to set
     */
    public void setAssignableResource(final LeapHrefModel assignableResource) {
        this.assignableResource = assignableResource;
    }

    /**
     * @return the speed
     */
    public String getSpeed() {
        return speed;
    }

    /**
     * @param FanSpeed, the speed to set
     */
    public void setSpeed(final String FanSpeed) {
        this.speed = FanSpeed;
    }

    /**
     * @return the DelayTime
     */
    public String getDelayTime() {
        return delayTime;
    }

    /**
     * @param delayTime, the delayTime to set
     */
    public void setDelayTime(final String delayTime) {
        this.delayTime = delayTime;
    }

}
