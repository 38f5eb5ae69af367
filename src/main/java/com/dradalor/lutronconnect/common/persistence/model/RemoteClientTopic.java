/*
 * Pairs a topic protocol with the request and response topic names used for remote messaging, each
 * fixed at construction and exposed only through getters, with no null checks.
 */
package com.dradalor.lutronconnect.common.persistence.model;

import com.dradalor.lutronconnect.common.customtype.CustomTopicProtocolEnum;

public class RemoteClientTopic {
    private final CustomTopicProtocolEnum mTopicProtocolEnum;
    private final String mRequestTopic;
    private final String mResponseTopic;

    public RemoteClientTopic(final CustomTopicProtocolEnum topicProtocolEnum, final String requestTopic, final String responseTopic) {
        mTopicProtocolEnum = topicProtocolEnum;
        mRequestTopic = requestTopic;
        mResponseTopic = responseTopic;
    }

    public CustomTopicProtocolEnum getTopicProtocolEnum() {
        return mTopicProtocolEnum;
    }

    public String getRequestTopic() {
        return mRequestTopic;
    }

    public String getResponseTopic() {
        return mResponseTopic;
    }
}
