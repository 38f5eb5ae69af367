/*
 * Message broker kinds, each with a fixed integer id; UNKNOWN uses -1.
 */
package com.dradalor.lutronconnect.common.customtype;

public enum CustomBrokerTypeEnum {
    AWS(0), XIVELY(1), UNKNOWN(-1);

    private final int mId;

    CustomBrokerTypeEnum(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
