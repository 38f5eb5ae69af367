/*
 * Holds two lists of href links, one under VirtualButtons and one under ButtonGroups, that Jackson
 * fills from a single automatic-programming status entry.
 */
package com.dradalor.leaplib.leapmodel.automaticprogramming;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModelList;

public class AutomaticProgrammingStatusModel {

    /**
     * Both lists start null and stay null when their key is missing, so an empty JSON array and an
     * absent key remain distinct.
     */
    @JsonProperty("VirtualButtons")
    private LeapHrefModelList mVirtualButtons = null;

    @JsonProperty("ButtonGroups")
    private LeapHrefModelList mButtonGroups = null;

    public LeapHrefModelList getVirtualButtons() {
        return mVirtualButtons;
    }

    public void setVirtualButtons(final LeapHrefModelList virtualButtons) {
        mVirtualButtons = virtualButtons;
    }

    public LeapHrefModelList getButtonGroups() {
        return mButtonGroups;
    }

    public void setButtonGroups(final LeapHrefModelList buttonGroups) {
        mButtonGroups = buttonGroups;
    }
}
