/*
 * Describes a configuration resource by its own href and a single link read from the JSON key
 * Follows.
 */
package com.dradalor.leaplib.leapmodel.voicealias.googleHome;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

@SuppressWarnings("WeakerAccess")
public class GoogleHomeConfigurationModel {

    /**
     * The field name differs from its accessors, getFollows and setFollows. The JSON key comes
     * from the annotation.
     */
    @JsonProperty("Follows")
    private LeapHrefModel mLeapHrefModel;

    @JsonProperty("href")
    private String mHref;

    public String getHref() {
        return mHref;
    }

    public void setHref(String href) {
        mHref = href;
    }

    public LeapHrefModel getFollows() {
        return mLeapHrefModel;
    }

    public void setFollows(LeapHrefModel leapHrefModel) {
        mLeapHrefModel = leapHrefModel;
    }

}
