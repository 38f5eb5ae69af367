/*
 * Holds two link references for a voice-assistant service. The configuration link is exposed as a
 * plain string, while the data-summary link is exposed as its model object.
 */
package com.dradalor.leaplib.leapmodel.voicealias;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

@SuppressWarnings("WeakerAccess")
public class PropertiesModel {
    @JsonProperty("Configuration")
    private LeapHrefModel mConfiguration;

    @JsonProperty("DataSummary")
    private LeapHrefModel mDataSummary;

    /**
     * Returns an empty string rather than null when no configuration link exists.
     */
    public String getConfiguration() {
        return mConfiguration != null ? mConfiguration.getHref() : "";
    }

    /**
     * Creates the wrapper on first use, so callers can set the link without building a
     * LeapHrefModel themselves.
     */
    public void setConfiguration(String configuration) {
        if (null == mConfiguration) {
            mConfiguration = new LeapHrefModel();
        }
        mConfiguration.setHref(configuration);
    }

    public LeapHrefModel getDataSummary() {
        return mDataSummary;
    }

    public void setDataSummary(LeapHrefModel dataSummary) {
        mDataSummary = dataSummary;
    }
}
