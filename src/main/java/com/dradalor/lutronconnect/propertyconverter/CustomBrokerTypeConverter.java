/*
 * Converts MQTT broker types between the cloud model enum, the enum stored with the entity, and
 * the integer id kept in the database. Two static maps pair the model and stored enums, one for
 * each direction, and the static methods use them; the instance methods turn a stored enum into
 * its id and back. Any lookup that finds no match falls back to UNKNOWN on the relevant side.
 */
package com.dradalor.lutronconnect.propertyconverter;

import com.dradalor.cloudthings.enums.MQTTBrokerTypeEnum;
import com.dradalor.lutronconnect.common.customtype.CustomBrokerTypeEnum;

import java.util.HashMap;
import java.util.Map;

/*
 Each enum value in Green DAO is mapped to integer value in database. Also there is no concept
 of enums so , we provide a CustomBrokerTypeEnum of our own which corresponds to a dao Object.
 */
public class CustomBrokerTypeConverter implements PropertyConverter<CustomBrokerTypeEnum, Integer> {
    /**
     * Model-to-stored pairing, read only by toDaoEnum; keep it in step with sDbToBrokerTypeMap, or
     * a value will not survive the round trip and will come back as UNKNOWN.
     */
    private static final Map<MQTTBrokerTypeEnum, CustomBrokerTypeEnum> sModelToDbBrokerTypeMap =
            new HashMap<MQTTBrokerTypeEnum, CustomBrokerTypeEnum>() {{
                put(MQTTBrokerTypeEnum.xively_mqtt_broker, CustomBrokerTypeEnum.XIVELY);
                put(MQTTBrokerTypeEnum.aws_iot_core_mqtt_broker, CustomBrokerTypeEnum.AWS);
                put(MQTTBrokerTypeEnum.unknown, CustomBrokerTypeEnum.UNKNOWN);
            }};
    private static final Map<CustomBrokerTypeEnum, MQTTBrokerTypeEnum> sDbToBrokerTypeMap =
            new HashMap<CustomBrokerTypeEnum, MQTTBrokerTypeEnum>() {{
                put(CustomBrokerTypeEnum.XIVELY, MQTTBrokerTypeEnum.xively_mqtt_broker);
                put(CustomBrokerTypeEnum.AWS, MQTTBrokerTypeEnum.aws_iot_core_mqtt_broker);
                put(CustomBrokerTypeEnum.UNKNOWN, MQTTBrokerTypeEnum.unknown);
            }};

    @Override
    public CustomBrokerTypeEnum convertToPropertyValue(Integer databaseValue) {
        // Scans every stored value for a matching id, so a null id or one that matches no value
        // yields UNKNOWN instead of failing.
        if (null != databaseValue)
            for (CustomBrokerTypeEnum type : CustomBrokerTypeEnum.values()) {
                if (type.getId() == databaseValue)
                    return type;
            }
        return CustomBrokerTypeEnum.UNKNOWN;
    }

    @Override
    public Integer convertToDatabaseValue(CustomBrokerTypeEnum brokerTypeEnum) {
        // A null enum is written as UNKNOWN's id, so the column holds an id that
        // convertToPropertyValue can read back.
        if (null == brokerTypeEnum)
            brokerTypeEnum = CustomBrokerTypeEnum.UNKNOWN;
        return brokerTypeEnum.getId();
    }

    public static CustomBrokerTypeEnum toDaoEnum(final MQTTBrokerTypeEnum type) {
        // HashMap accepts a null key, so a null type, or a model value with no pairing yet, gets a
        // null lookup result and becomes UNKNOWN.
        CustomBrokerTypeEnum daoEnum = sModelToDbBrokerTypeMap.get(type);
        return daoEnum == null ? CustomBrokerTypeEnum.UNKNOWN : daoEnum;
    }

    public static MQTTBrokerTypeEnum toModelEnum(final CustomBrokerTypeEnum type) {
        MQTTBrokerTypeEnum brokerEnum = sDbToBrokerTypeMap.get(type);
        // Same fallback for the reverse direction: an unpaired or null stored enum maps to the
        // model's unknown value.
        return brokerEnum == null ? MQTTBrokerTypeEnum.unknown : brokerEnum;
    }
}
