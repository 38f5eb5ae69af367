/*
 * Carries an application's description and short name under JSON keys description and short_name.
 * Both getters return an empty string instead of null. The constructor is package-private, so
 * outside code cannot create one with new.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ApplicationI18NModel {
    @JsonProperty("description")
    private String mDescription;
    @JsonProperty("short_name")
    private String mShortName;

    ApplicationI18NModel() {
    }

    public String getDescription() {
        // A description absent from the JSON stays null and is returned as "" here.
        if (null == mDescription) {
            return "";
        }

        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getShortName() {
        if (null == mShortName) {
            return "";
        }

        return mShortName;
    }

    public void setShortName(String shortName) {
        this.mShortName = shortName;
    }
}
