/*
 * URL schemes with fixed integer ids: TLS is 0 and UNKNOWN is -1.
 */
package com.dradalor.lutronconnect.common.customtype;

public enum CustomUrlSchemeEnum {
    TLS(0), UNKNOWN(-1);

    private final int mId;

    CustomUrlSchemeEnum(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
