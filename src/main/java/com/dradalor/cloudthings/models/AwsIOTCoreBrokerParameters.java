/*
 * Wraps topic settings under JSON key client_topics; getClientTopic returns null when the key was
 * absent or the no-arg constructor was used.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AwsIOTCoreBrokerParameters {
    @JsonProperty("client_topics")
    private AWSClientTopics mClientTopic;

    public AwsIOTCoreBrokerParameters() {
    }

    public AwsIOTCoreBrokerParameters(AWSClientTopics clientTopics) {
        this.mClientTopic = clientTopics;
    }

    public AWSClientTopics getClientTopic() {
        return mClientTopic;
    }
}
