/*
 * Holds the shared state of one voice command row: an alias model that carries the spoken name and
 * href, an error type, a selection flag, a display type, and eligibility and hierarchy text that
 * are worked out lazily. Subclasses bind the row to a domain object and supply its identity,
 * names, area and eligibility. This class handles alias editing, error state and analytics
 * reporting. Setting an error type reports it to analytics before storing it, and the reset
 * methods put the error back to NONE so that hasNoError holds again.
 */
package com.dradalor.lutronconnect.voice.model;

import android.content.Context;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.leaplib.leapmodel.voicealias.AliasModel;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.favorite.ItemTypesEnum;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.voice.enums.AliasErrorEnum;

public abstract class BaseVoiceCommandModel {

    private static final String LOGGER_TAG = BaseVoiceCommandModel.class.getSimpleName();

    /**
     * Null means eligibility has not been computed yet. Subclasses fill it on the first isEligible
     * call, and setEligible forces it to true.
     */
    protected Boolean mEligible; // lazy init
    /**
     * Cache for the text built by getHierarchyWithCommmandType, which a subclass may fill once and
     * then reuse.
     */
    protected String mHierarchyWithType;
    private static final AliasErrorEnum DEFAULT_ERROR_TYPE = AliasErrorEnum.NONE;
    private AliasErrorEnum mErrorType = DEFAULT_ERROR_TYPE;
    private String mHierarchy;
    private AliasModel mAliasModel;
    private boolean mIsSelected;
    private final ItemTypesEnum mDisplayType;

    public BaseVoiceCommandModel(AliasModel aliasModel, ItemTypesEnum displayType){
        mAliasModel = aliasModel;
        mDisplayType = displayType;
    }

    /**
     * Copies into a fresh AliasModel, so renaming the clone leaves the source's alias untouched.
     * The source must have a non-null alias model. mEligible is not copied, so the clone
     * recomputes eligibility on its first isEligible call.
     */
    public BaseVoiceCommandModel(BaseVoiceCommandModel commandModel){
        mAliasModel = new AliasModel();
        mAliasModel.setName(commandModel.getAliasModel().getName());
        mAliasModel.setHref(commandModel.getAliasModel().getHref());
        mAliasModel.setResource(commandModel.getAliasModel().getResource());
        mHierarchy = commandModel.mHierarchy;
        mErrorType = commandModel.mErrorType;
        mIsSelected = commandModel.mIsSelected;
        mHierarchyWithType = commandModel.mHierarchyWithType;
        mDisplayType = commandModel.mDisplayType;
    }

    public BaseVoiceCommandModel(AliasModel aliasModel, boolean isSelected, ItemTypesEnum displayType){
        this(aliasModel, displayType);
        mIsSelected = isSelected;
    }

    public String getAliasName() {
        return mAliasModel == null ? null : mAliasModel.getName();
    }

    public abstract Area getArea();

    public abstract DradalorDomainObject getResource();

    public abstract BaseVoiceCommandModel createClone();

    public abstract String getAreaHierarchy(Context context);

    public abstract String getHierarchyWithCommmandType(final Context context);

    public AliasErrorEnum getErrorType() {
        return mErrorType;
    }

    /**
     * The analytics event is sent on every call with an error other than NONE, even when the same
     * error is already set.
     */
    public void setErrorType(AliasErrorEnum errorType) {
        tagErrorTypeToAnalytics(errorType);
        mErrorType = errorType;
    }

    public abstract boolean isEligible();

    public abstract String getVoiceCommandName(Context context);

    public void setEligible() {
        mEligible = true;
    }

    public abstract String getUUID();

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public abstract String getName(Context context);

    public abstract String getAreaName();

    public String getHref() {
        return (mAliasModel == null) ? null : mAliasModel.getHref();
    }

    /**
     * Unlike setDefaultUIValues, this also clears the alias name and leaves the href and resource
     * in place.
     */
    public void resetUIValues() {
        mErrorType = DEFAULT_ERROR_TYPE;
        if (mAliasModel != null) {
            mAliasModel.setName(null);
        }
    }

    public void setDefaultUIValues() {
        mErrorType = DEFAULT_ERROR_TYPE;
    }

    public void setAlias(AliasModel alias) {
        this.mAliasModel = alias;
    }

    /**
     * Logs the old and new name. It changes nothing when no alias model is set.
     */
    public void setAliasName(String name) {
        AppLog.i(LOGGER_TAG, "Previous name " + getAliasName() + " New name " + name);
        if (mAliasModel != null) {
            mAliasModel.setName(name);
        }
    }

    public AliasModel getAliasModel() {
        return mAliasModel;
    }

    /**
     * A null error type, which setErrorType accepts, counts as an error here.
     */
    public boolean hasNoError() {
        return getErrorType() == DEFAULT_ERROR_TYPE;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isSame = false;
        if (obj != null && getClass() == obj.getClass()) {
            BaseVoiceCommandModel that = (BaseVoiceCommandModel) obj;
            if (getAliasName() != null ? getAliasName().equalsIgnoreCase(that.getAliasName()) : that.getAliasName() == null) {
                isSame = !this.getUUID().equals(that.getUUID());
            }
        }
        return isSame;
    }

    @Override
    public int hashCode() {
        return getAliasName() != null ? getAliasName().hashCode() : 0;
    }

    /**
     * for analytical purposes
     */
    private void tagErrorTypeToAnalytics(final AliasErrorEnum errorType) {
        // NONE and null are skipped, so only real errors produce an event. The error name is added
        // as an attribute before the event is tagged.
        if (errorType != null && errorType != AliasErrorEnum.NONE) {
            DradalorAnalytics.addAttributeValues("Error Type", errorType.name());
            DradalorAnalytics.tagEventWithOptions("Voice Alias Configuration Error");
        }
    }

    public ItemTypesEnum getDisplayType(){
        return mDisplayType;
    }
}
