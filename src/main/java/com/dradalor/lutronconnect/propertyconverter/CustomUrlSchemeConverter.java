/*
 * Converts URL schemes between the cloud model enum, the stored enum and its integer database id,
 * using the same pattern as the broker converter. Two static maps pair the enums in each direction
 * for the static methods, and the instance methods read and write the id. Each path falls back to
 * UNKNOWN on a null or unmatched input.
 */
package com.dradalor.lutronconnect.propertyconverter;

import com.dradalor.cloudthings.enums.UrlSchemeEnum;
import com.dradalor.lutronconnect.common.customtype.CustomUrlSchemeEnum;

import java.util.HashMap;
import java.util.Map;

/*
 Each enum value in Green DAO is mapped to integer value in database. Also there is no concept
 of enums so , we provide a CustomUrlSchemeEnum of our own which corresponds to a dao Object.
 */
public class CustomUrlSchemeConverter implements PropertyConverter<CustomUrlSchemeEnum, Integer> {
    /**
     * Only TLS and UNKNOWN are paired here, so any other model scheme is stored as UNKNOWN.
     */
    private static final Map<UrlSchemeEnum, CustomUrlSchemeEnum> sModelToDbUrlSchemeMap =
            new HashMap<UrlSchemeEnum, CustomUrlSchemeEnum>() {{
                put(UrlSchemeEnum.tls, CustomUrlSchemeEnum.TLS);
                put(UrlSchemeEnum.unknown, CustomUrlSchemeEnum.UNKNOWN);
            }};
    private static final Map<CustomUrlSchemeEnum, UrlSchemeEnum> sDbToModelUrlSchemeMap =
            new HashMap<CustomUrlSchemeEnum, UrlSchemeEnum>() {{
                put(CustomUrlSchemeEnum.TLS, UrlSchemeEnum.tls);
                put(CustomUrlSchemeEnum.UNKNOWN, UrlSchemeEnum.unknown);
            }};

    @Override
    public CustomUrlSchemeEnum convertToPropertyValue(Integer databaseValue) {
        // Linear scan over every stored value; a null or unmatched id returns UNKNOWN.
        if (null != databaseValue)
            for (CustomUrlSchemeEnum type : CustomUrlSchemeEnum.values()) {
                if (type.getId() == databaseValue)
                    return type;
            }
        return CustomUrlSchemeEnum.UNKNOWN;
    }

    @Override
    public Integer convertToDatabaseValue(CustomUrlSchemeEnum customUrlSchemeEnum) {
        // A null is stored as UNKNOWN's id rather than being passed through.
        if (null == customUrlSchemeEnum)
            customUrlSchemeEnum = CustomUrlSchemeEnum.UNKNOWN;
        return customUrlSchemeEnum.getId();
    }

    public static CustomUrlSchemeEnum toDaoEnum(final UrlSchemeEnum urlEnum) {
        // A null or unpaired scheme misses the map and becomes UNKNOWN.
        CustomUrlSchemeEnum daoEnum = sModelToDbUrlSchemeMap.get(urlEnum);
        return daoEnum == null ? CustomUrlSchemeEnum.UNKNOWN : daoEnum;
    }

    public static UrlSchemeEnum toModelEnum(final CustomUrlSchemeEnum urlEnum) {
        UrlSchemeEnum modelEnum = sDbToModelUrlSchemeMap.get(urlEnum);
        return modelEnum == null ? UrlSchemeEnum.unknown : modelEnum;
    }
}
