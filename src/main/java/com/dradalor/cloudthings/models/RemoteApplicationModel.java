/*
 * Describes one remote application linked to a device: its name, client id, display and revocation
 * flags, localized texts and remote access codes. Jackson creates the object with the no-arg
 * constructor and overwrites only the keys that are present, so the field initializers act as
 * defaults for keys missing from the JSON. isValid checks the required pieces together.
 */
package com.dradalor.cloudthings.models;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.sharedutils.CommonUtils;

import java.util.Collections;
import java.util.List;

public class RemoteApplicationModel {

    @JsonProperty("application_id")
    @Deprecated
    private Long mApplicationId;

    /**
     * Defaults to an empty string, so an absent key still passes the name check in isValid; an
     * explicit JSON null sets the field to null and makes isValid false.
     */
    @JsonProperty("application_name")
    private String mApplicationName = "";

    @JsonProperty("application_client_id")
    private String mApplicationClientId;

    /**
     * show_integration and revocable default to true, and device_restricted defaults to false,
     * when their keys are absent.
     */
    @JsonProperty("show_integration")
    private boolean mShowIntegration = true;

    @JsonProperty("revocable")
    private boolean mRevocable = true;

    @JsonProperty("device_restricted")
    private boolean mDeviceRestricted = false;

    @JsonProperty("i18n")
    private ApplicationI18NModel mI18N = new ApplicationI18NModel();

    /**
     * Collections.emptyList() is immutable, so adding to the list from getRemoteAccessCodes throws
     * UnsupportedOperationException until a mutable list is set.
     */
    @JsonProperty("remote_access_codes")
    private List<RemoteAccessCodeModel> mRemoteAccessCodes = Collections.emptyList();

    public RemoteApplicationModel() {
    }

    @Deprecated
    public Long getApplicationId() {
        return mApplicationId;
    }

    @Deprecated
    public void setApplicationId(Long applicationId) {
        mApplicationId = applicationId;
    }

    public String getApplicationName() {
        return mApplicationName;
    }

    public void setApplicationName(String applicationName) {
        mApplicationName = applicationName;
    }

    public String getApplicationClientId() {
        return mApplicationClientId;
    }

    public void setApplicationClientId(String applicationClientId) {
        mApplicationClientId = applicationClientId;
    }

    public boolean shouldShowIntegration() {
        return mShowIntegration;
    }

    public void showIntegration(boolean showIntegration) {
        mShowIntegration = showIntegration;
    }

    public boolean isRevocable() {
        return mRevocable;
    }

    public void setRevocable(boolean revocable) {
        mRevocable = revocable;
    }

    public boolean isDeviceRestricted() {
        return mDeviceRestricted;
    }

    public void setDeviceRestricted(boolean deviceRestricted) {
        mDeviceRestricted = deviceRestricted;
    }

    public ApplicationI18NModel getI18N() {
        return mI18N;
    }

    public void setI18N(ApplicationI18NModel i18n) {
        mI18N = i18n;
    }

    /**
     * The client id check is delegated to CommonUtils.isNotNullOrEmpty, while the name only has to
     * be non-null, so an empty name "" still passes.
     */
    public boolean isValid() {
        return CommonUtils.isNotNullOrEmpty(mApplicationClientId) && mApplicationName != null && mI18N != null;
    }

    public List<RemoteAccessCodeModel> getRemoteAccessCodes() {
        return mRemoteAccessCodes;
    }

    public void setRemoteAccessCode(List<RemoteAccessCodeModel> remoteAccessCodes) {
        mRemoteAccessCodes = remoteAccessCodes;
    }

}
