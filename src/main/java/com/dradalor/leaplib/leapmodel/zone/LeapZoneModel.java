/*
 * Describes one zone. It inherits the href accessors of LeapHrefModel and adds a control type, a
 * name and a link to its associated area, each read from its own JSON key.
 */
package com.dradalor.leaplib.leapmodel.zone;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

public class LeapZoneModel extends LeapHrefModel {
    /**
     * Kept as a raw string, so any control-type value passes through as received, with no mapping
     * to fixed choices.
     */
    @JsonProperty("ControlType")
    private String mControlType;

    @JsonProperty("Name")
    private String mName;

    @JsonProperty("AssociatedArea")
    private LeapHrefModel mAssociatedArea;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getControlType() {
        return mControlType;
    }

    public void setControlType(String controlType) {
        mControlType = controlType;
    }

    public LeapHrefModel getAssociatedArea() {
        return mAssociatedArea;
    }

    public void setAssociatedArea(LeapHrefModel associatedArea) {
        mAssociatedArea = associatedArea;
    }
}
