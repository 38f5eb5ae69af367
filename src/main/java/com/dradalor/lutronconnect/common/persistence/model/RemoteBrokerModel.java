/*
 * Holds one broker address as a URL scheme, a host name and a port, all fixed in the constructor
 * and only read afterward; none is checked for null or range.
 */
package com.dradalor.lutronconnect.common.persistence.model;

import com.dradalor.lutronconnect.common.customtype.CustomUrlSchemeEnum;

public class RemoteBrokerModel {
    private final CustomUrlSchemeEnum mUrlSchemeEnum;
    private final String mHostName;
    private final int mPort;

    public RemoteBrokerModel(final CustomUrlSchemeEnum urlSchemeEnum, final String hostName, final int port) {
        mUrlSchemeEnum = urlSchemeEnum;
        mHostName = hostName;
        mPort = port;
    }

    public CustomUrlSchemeEnum getUrlSchemeEnum() {
        return mUrlSchemeEnum;
    }

    public String getHostName() {
        return mHostName;
    }

    public int getPort() {
        return mPort;
    }
}
