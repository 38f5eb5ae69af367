/*
 * Wraps a list of zone models under the JSON key Zones. The list has no default and stays null
 * until set or read.
 */
package com.dradalor.leaplib.leapmodel.zone;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LeapZoneListModel {
    @JsonProperty("Zones")
    private List<LeapZoneModel> mZones;

    public List<LeapZoneModel> getZones() {
        return mZones;
    }

    public void setZones(List<LeapZoneModel> zones) {
        mZones = zones;
    }
}
