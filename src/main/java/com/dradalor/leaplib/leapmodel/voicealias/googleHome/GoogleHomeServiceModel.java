/*
 * Extends the shared service model with one PropertiesModel under the JSON key
 * GoogleHomeProperties. It carries the configuration and data-summary links in the same shape as
 * the Alexa service.
 */
package com.dradalor.leaplib.leapmodel.voicealias.googleHome;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceModel;
import com.dradalor.leaplib.leapmodel.voicealias.PropertiesModel;

@SuppressWarnings("WeakerAccess")
public class GoogleHomeServiceModel extends LeapBaseServiceModel {
    /**
     * No default, so this is null until set or deserialized.
     */
    @JsonProperty("GoogleHomeProperties")
    private PropertiesModel mGoogleHomeProperties;

    public PropertiesModel getGoogleHomeProperties() {
        return mGoogleHomeProperties;
    }

    public void setGoogleHomeProperties(PropertiesModel alexaProperties) {
        mGoogleHomeProperties = alexaProperties;
    }
}
