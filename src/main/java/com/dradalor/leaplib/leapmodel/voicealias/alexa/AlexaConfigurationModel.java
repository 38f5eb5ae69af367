/*
 * Describes a configuration resource by its own href and three lists of associated resources:
 * aliases, buttons and zones. Each list is read from its own JSON key.
 */
package com.dradalor.leaplib.leapmodel.voicealias.alexa;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("WeakerAccess")
public class AlexaConfigurationModel {
    /**
     * All three lists start empty, so their getters return non-null lists unless a setter stored
     * null.
     */
    @JsonProperty("AssociatedAliases")
    private AlexaResourceList mAliases = new AlexaResourceList();

    @JsonProperty("AssociatedButtons")
    private AlexaResourceList mButtons = new AlexaResourceList();

    @JsonProperty("AssociatedZones")
    private AlexaResourceList mZones = new AlexaResourceList();

    /**
     * Bound to the lowercase JSON key href, unlike the capitalised association keys above.
     */
    @JsonProperty("href")
    private String mHref;

    public String getHref() {
        return mHref;
    }

    public void setHref(String href) {
        mHref = href;
    }

    public AlexaResourceList getAliases() {
        return mAliases;
    }

    public void setAliases(AlexaResourceList aliases) {
        mAliases = aliases;
    }

    public AlexaResourceList getButtons() {
        return mButtons;
    }

    public void setButtons(AlexaResourceList buttons) {
        mButtons = buttons;
    }

    public AlexaResourceList getZones() {
        return mZones;
    }

    public void setZones(AlexaResourceList zones) {
        mZones = zones;
    }
}
