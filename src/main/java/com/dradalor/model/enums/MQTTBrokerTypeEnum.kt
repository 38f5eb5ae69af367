/*
 * Closed set of MQTT broker types, including an UNKNOWN value.
 */
package com.dradalor.model.enums

enum class MQTTBrokerTypeEnum {
    AWS,
    XIVELY,
    UNKNOWN;
}
