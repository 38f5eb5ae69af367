package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * <p>
 * Class to hold "LipProperty" in Leap model
 * </p>
 *
 */
public class LipPropertiesModel {

    /**
     * The JSON key is "Ids" although the Java name says LipIds.
     */
    @JsonProperty("Ids")
    private LeapHrefModel mLipIds;

    public LeapHrefModel getLipIds() {
        return mLipIds;
    }

    public void setLipIds(final LeapHrefModel lipIds) {
        this.mLipIds = lipIds;
    }
}
