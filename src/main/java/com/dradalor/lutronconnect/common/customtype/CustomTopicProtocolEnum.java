/*
 * Topic protocols, each with a fixed integer id; UNKNOWN uses -1.
 */
package com.dradalor.lutronconnect.common.customtype;

public enum CustomTopicProtocolEnum {
    LEAP(0), LIP(1), UNKNOWN(-1);

    private final int mId;

    CustomTopicProtocolEnum(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
