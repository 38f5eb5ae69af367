/*
 * Pairs the values of JSON keys request_topic_prefix and response_topic_filter_prefix, so both
 * getters return prefixes rather than full topics. There are no setters, so values come only from
 * the constructor or JSON.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AWSRequestResponseTopic {
    @JsonProperty("request_topic_prefix")
    private String mRequestTopic;
    @JsonProperty("response_topic_filter_prefix")
    private String mResponseTopic;

    public AWSRequestResponseTopic() {
    }

    public AWSRequestResponseTopic(String requestTopic, String responseTopic) {
        this.mRequestTopic = requestTopic;
        this.mResponseTopic = responseTopic;
    }

    public String getRequestTopic() {
        return mRequestTopic;
    }

    public String getResponseTopic() {
        return mResponseTopic;
    }
}
