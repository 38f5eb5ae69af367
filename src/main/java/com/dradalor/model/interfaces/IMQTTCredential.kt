/*
 * Groups what is needed to reach one MQTT broker: client and root PEM certificates, a private key,
 * candidate broker URLs, a login, a client identifier, a topic pair and a nullable priority.
 */
package com.dradalor.model.interfaces

import com.dradalor.model.enums.MQTTBrokerTypeEnum
import java.security.PrivateKey

interface IMQTTCredential {
    var brokerType: MQTTBrokerTypeEnum

    var clientCertPEM: String
    var rootCertPEM: String
    var privateKey: PrivateKey
    var brokerUrlList: List<IBrokerUrl>
    var username: String
    var password: String
    var clientIdentifier: String
    var priority: Int?
    var brokerIdentifier: String
    var topicPair: ITopicPair
    var eTag: String
}
