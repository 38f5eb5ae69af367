/*
 * Maps HVAC call status codes 0x00 to 0x08 to constants, with 0x08 being the constant named
 * invalid. fromValue scans values() and returns null for any unmatched code, such as 9.
 */
package com.dradalor.lutronconnect.common;

public enum HVACCallStatus {
    HVAC_NONE_LAST_HEAT(0x00),
    HVAC_HEAT_STAGE_1(0x01),
    HVAC_HEAT_STAGE_1_AND_2(0x02),
    HVAC_HEAT_STAGE_1_2_AND_3(0x03),
    HVAC_HEAT_STAGE_3(0x04),
    HVAC_NONE_LAST_COOL(0x05),
    HVAC_COOL_STAGE_1(0x06),
    HVAC_COOL_STAGE_1_AND_2(0x07),
    invalid(0x08);

    private final int mValue;

    HVACCallStatus(final int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }


    public static HVACCallStatus fromValue(int value) {
        for (HVACCallStatus hvacCallStatus : HVACCallStatus.values()) {
            if (hvacCallStatus.mValue == value) {
                return hvacCallStatus;
            }
        }
        return null;
    }

}
