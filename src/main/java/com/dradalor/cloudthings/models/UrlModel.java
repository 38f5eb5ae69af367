/*
 * Holds the parts of an endpoint address as separate values: a scheme enum, a host name, a port
 * and an application layer protocol. It is built either by Jackson or by the four-argument
 * constructor, and has no setters afterwards.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.cloudthings.enums.UrlSchemeEnum;

public class UrlModel {
    @JsonProperty("scheme")
    private UrlSchemeEnum mScheme;

    @JsonProperty("hostname")
    private String mHostName;

    /**
     * Because the port is a primitive int, a missing port key yields 0; no range check is made on
     * either path.
     */
    @JsonProperty("port")
    private int mPort;

    @JsonProperty("application_layer_protocol")
    private String mApplicationLayerProtocol;

    public UrlModel() {
    }

    public UrlModel(UrlSchemeEnum scheme, String hostName, int port, String applicationLayerProtocol) {
        mScheme = scheme;
        mHostName = hostName;
        mPort = port;
        mApplicationLayerProtocol = applicationLayerProtocol;
    }

    public UrlSchemeEnum getScheme() {
        return mScheme;
    }

    public String getHostName() {
        return mHostName;
    }

    public int getPort() {
        return mPort;
    }

    public String getApplicationLayerProtocol() {
        return mApplicationLayerProtocol;
    }

}
