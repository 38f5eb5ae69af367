/*
 * Pairs a request topic with a response topic, both as plain strings.
 */
package com.dradalor.model.interfaces

interface ITopicPair {
    var requestTopic: String
    var responseTopic: String
}
