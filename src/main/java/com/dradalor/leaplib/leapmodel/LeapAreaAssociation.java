package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A model representing the association of a resource to a area. The href is the HREF of the
 * associated resource; the Area is an HREF of an area.
 */
public class LeapAreaAssociation {
    /**
     * The lowercase "href" key and the capitalized "Area" key must both match LEAP exactly.
     */
    @JsonProperty("href")
    private String mHref;

    @JsonProperty("Area")
    private LeapHrefModel mArea;

    /**
     * There is no setter for href, so its value comes only from deserialization.
     */
    public String getHref() {
        return mHref;
    }

    public LeapHrefModel getArea() {
        return mArea;
    }

    public void setArea(LeapHrefModel areaModel) {
        this.mArea = areaModel;
    }
}
