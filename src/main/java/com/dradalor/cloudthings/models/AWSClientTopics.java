/*
 * Holds two request/response topic pairs read from JSON keys "leap" and "lip"; either may be null.
 * The no-arg constructor leaves both unset.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AWSClientTopics {
    @JsonProperty("leap")
    private AWSRequestResponseTopic mLeapRequestResponseTopic;
    @JsonProperty("lip")
    private AWSRequestResponseTopic mLipRequestResponseTopic;

    public AWSClientTopics() {
    }

    /**
     * Sets only the leap pair; the lip pair stays null until setLipRequestResponseTopic is called.
     */
    public AWSClientTopics(AWSRequestResponseTopic leap) {
        this.mLeapRequestResponseTopic = leap;
    }

    public AWSRequestResponseTopic getLeapRequestResponseTopic() {
        return mLeapRequestResponseTopic;
    }

    public AWSRequestResponseTopic getLipRequestResponseTopic() {
        return mLipRequestResponseTopic;
    }

    public void setLipRequestResponseTopic(AWSRequestResponseTopic lipTopic) {
        mLipRequestResponseTopic = lipTopic;
    }
}
