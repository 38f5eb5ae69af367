/*
 * Extends the shared command model with two nested objects for log-package work. One is the
 * parameters object, which holds the processor-files flag, and the other is the session object,
 * which holds a token. Jackson binds each one under its own JSON key.
 */
package com.dradalor.leaplib.leapmodel.supportlogs;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapCommandModel;

@SuppressWarnings("WeakerAccess")
public class LeapSupportLogCommandModel extends LeapCommandModel {

    /**
     * Neither field has a default, so each stays null until it is set or read from JSON, and
     * callers must check before reading through it.
     */
    @JsonProperty("GenerateLogPackageParameters")
    private LeapLogPackageParametersModel mGenerateLogPackageParameters;

    @JsonProperty("GenerateLogPackageSession")
    private LeapGenerateLogPackageSessionModel mGenerateLogPackageSession;

    public LeapLogPackageParametersModel getGenerateLogPackageParameters() {
        return mGenerateLogPackageParameters;
    }

    public void setGenerateLogPackageParameters(LeapLogPackageParametersModel generateLogPackageParameters) {
        mGenerateLogPackageParameters = generateLogPackageParameters;
    }

    public LeapGenerateLogPackageSessionModel getGenerateLogPackageSession() {
        return mGenerateLogPackageSession;
    }

    public void setGenerateLogPackageSession(LeapGenerateLogPackageSessionModel generateLogPackageSession) {
        mGenerateLogPackageSession = generateLogPackageSession;
    }

}
