/*
 * Two broker kinds, mqtt_broker and unknown, named as written in JSON.
 */
package com.dradalor.cloudthings.enums;

public enum BrokerTypeEnum {
    mqtt_broker, unknown
}
