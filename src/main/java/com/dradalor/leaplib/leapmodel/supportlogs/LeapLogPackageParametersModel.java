/*
 * Carries one optional flag that Jackson maps to the JSON key IncludeProcessorFiles.
 */
package com.dradalor.leaplib.leapmodel.supportlogs;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("WeakerAccess")
public class LeapLogPackageParametersModel {
    /**
     * A boxed Boolean stays null when the key is absent, so an unset flag can be told apart from
     * false.
     */
    @JsonProperty("IncludeProcessorFiles")
    private Boolean mIncludeProcessorFiles;

    public Boolean getIncludeProcessorFiles() {
        return mIncludeProcessorFiles;
    }

    public void setIncludeProcessorFiles(Boolean includeProcessorFiles) {
        mIncludeProcessorFiles = includeProcessorFiles;
    }
}
