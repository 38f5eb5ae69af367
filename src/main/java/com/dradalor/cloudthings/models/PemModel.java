/*
 * Wraps one PEM string under the pem JSON key; Jackson builds it through the no-arg constructor,
 * and code can build it directly from a String.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PemModel {
    @JsonProperty("pem")
    private String mPem;

    public String getPem() {
        return mPem;
    }

    public PemModel() {
    }

    public PemModel(String pem) {
        mPem = pem;
    }
}
