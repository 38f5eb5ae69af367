/*
 * One association entry, made of the entry's own href and a nested Resource link object. Both are
 * null until set or read from JSON.
 */
package com.dradalor.leaplib.leapmodel.voicealias.alexa;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

@SuppressWarnings("WeakerAccess")
public class AlexaResourceModel {

    @JsonProperty("Resource")
    private LeapHrefModel mResource;

    /**
     * Bound to the lowercase JSON key href.
     */
    @JsonProperty("href")
    private String mHref;

    public String getHref() {
        return mHref;
    }

    public void setHref(String href) {
        mHref = href;
    }

    public LeapHrefModel getResource() {
        return mResource;
    }

    public void setResource(LeapHrefModel resource) {
        mResource = resource;
    }


}
