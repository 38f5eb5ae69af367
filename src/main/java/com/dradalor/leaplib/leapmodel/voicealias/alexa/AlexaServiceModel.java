/*
 * Extends the shared service model with one nested properties object under the JSON key
 * AlexaProperties. That object carries the configuration and data-summary links.
 */
package com.dradalor.leaplib.leapmodel.voicealias.alexa;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceModel;
import com.dradalor.leaplib.leapmodel.voicealias.PropertiesModel;

@SuppressWarnings("WeakerAccess")
public class AlexaServiceModel extends LeapBaseServiceModel {
    /**
     * No default, so this is null until set or deserialized.
     */
    @JsonProperty("AlexaProperties")
    private PropertiesModel mAlexaProperties;

    public PropertiesModel getAlexaProperties() {
        return mAlexaProperties;
    }

    public void setAlexaProperties(PropertiesModel alexaProperties) {
        mAlexaProperties = alexaProperties;
    }
}
