package com.dradalor.leaplib.leapmodel.voicealias;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

/**
 * A voice alias: the spoken name given to a resource (zone, scene, ...) that the Resource link
 * points at. A new alias has no href until the bridge creates it.
 */
@SuppressWarnings("WeakerAccess")
public class AliasModel {
    @JsonProperty("href")
    private String mHref;

    /**
     * The spoken name itself.
     */
    @JsonProperty("Name")
    private String mName;

    /**
     * The aliased resource as a link object. Only its href is mapped, not the resource's own
     * fields.
     */
    @JsonProperty("Resource")
    private LeapHrefModel mResource;

    public String getHref() {
        return mHref;
    }

    public void setHref(String href) {
        mHref = href;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public LeapHrefModel getResource() {
        return mResource;
    }

    public void setResource(LeapHrefModel resource) {
        mResource = resource;
    }
}
