/*
 * Holds the request and response topic names for one broker kind, read by Jackson or passed to the
 * two-argument constructor.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class XivelyBrokerParameters {

    /**
     * The JSON keys are in_topic and out_topic; they map to the request and response fields
     * respectively.
     */
    @JsonProperty("in_topic")
    private String mRequestTopic;
    @JsonProperty("out_topic")
    private String mResponseTopic;

    public XivelyBrokerParameters() {
    }

    public XivelyBrokerParameters(String requestTopic, String responseTopic) {
        mRequestTopic = requestTopic;
        mResponseTopic = responseTopic;
    }

    public String getRequestTopic() {
        return mRequestTopic;
    }

    public String getResponseTopic() {
        return mResponseTopic;
    }

}
