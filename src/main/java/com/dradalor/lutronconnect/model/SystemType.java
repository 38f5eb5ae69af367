/*
 * Maps each system kind to a stable integer code and a display string resource, and turns stored
 * codes back into constants.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.R;

public enum SystemType {
    RADIORA2(0, R.string.radiora_2_product_name),
    HWQS(1, R.string.hwqs_product_name);

    private final int mIntValue;
    private final int mStringRes;

    SystemType(int intValue, int stringRes) {
        mIntValue = intValue;
        mStringRes = stringRes;
    }

    public int getStringRes() {
        return mStringRes;
    }

    public int getIntValue() {
        return mIntValue;
    }

    /**
     * Linear scan of values(): fromIntValue(0) gives RADIORA2, and an unmatched code such as 7
     * falls through to the default.
     */
    public static SystemType fromIntValue(int intValue){
        for(SystemType systemType : SystemType.values()){
            if(intValue == systemType.mIntValue){
                return systemType;
            }
        }

        //Default for unknown ints is HWQS
        return HWQS;
    }
}
