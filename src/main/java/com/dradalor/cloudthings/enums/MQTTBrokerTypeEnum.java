/*
 * Names MQTT broker kinds: AWS IoT Core, Xively, or unknown.
 */
package com.dradalor.cloudthings.enums;

public enum MQTTBrokerTypeEnum {
    aws_iot_core_mqtt_broker,
    xively_mqtt_broker,
    unknown;
}
