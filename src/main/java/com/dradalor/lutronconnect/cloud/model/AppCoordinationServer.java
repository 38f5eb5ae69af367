package com.dradalor.lutronconnect.cloud.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Reply of the app coordination server to a check for a device class and firmware version.
 */
public class AppCoordinationServer {

    /**
     * Stays false when the reply has no such field.
     */
    @JsonProperty("CertificateWorkaroundRequired")
    private boolean mCertificateWorkaroundRequired;

    /**
     * Jackson needs this no-argument constructor.
     */
    public AppCoordinationServer() {
    }

    public boolean isCertificateWorkaroundRequired() {
        return mCertificateWorkaroundRequired;
    }
}
