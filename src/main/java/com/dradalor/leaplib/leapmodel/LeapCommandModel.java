/*
 * Holds one command as Jackson maps it to and from JSON: a CommandType, a generic Parameter list,
 * and a set of typed parameter blocks, each under its own JSON key. The JsonProperty annotations
 * on the fields set those keys, so the JSON names come from the annotations rather than from the
 * getter and setter names. Every typed block starts null, and a caller fills in the block that
 * fits the chosen command type. The generic list stays null until setParameters or addParameters
 * is called.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapenum.CommandTypeEnum;
import com.dradalor.leaplib.leapmodel.zone.LeapSpectrumTuningLevelParameterModel;

import java.util.ArrayList;
import java.util.List;

public class LeapCommandModel
{
    /**
     * The command kind, as a CommandTypeEnum. It is stored as given, with no check that the
     * filled-in parameter blocks suit it.
     */
    @JsonProperty(value="CommandType")
    private CommandTypeEnum mCommandType;

    /**
     * Generic parameters under the key Parameter. The field is null, not empty, until
     * setParameters or the first addParameters call.
     */
    @JsonProperty(value="Parameter")
    private List<LeapParameterModel> mParameters;
    /**
     * These four fields share the LeapShadeLimitParameter type, raise or lower for lift or tilt.
     * Only the JSON key and the accessor pair tell them apart, so choosing the wrong setter places
     * the same object under another key.
     */
    @JsonProperty(value="ShadeLimitRaiseLiftParameters")
    private LeapShadeLimitParameter mShadeLimitRaiseLiftParameter=null;
    @JsonProperty(value="ShadeLimitLowerLiftParameters")
    private LeapShadeLimitParameter mShadeLimitLowerLiftParameter=null;
    @JsonProperty(value="ShadeLimitRaiseTiltParameters")
    private LeapShadeLimitParameter mShadeLimitRaiseTiltParameter=null;
    @JsonProperty(value="ShadeLimitLowerTiltParameters")
    private LeapShadeLimitParameter mShadeLimitLowerTiltParameter=null;
    /**
     * The paired-device extraction block and the identify block below both use
     * LeapDeviceSerialParameter. They differ only by key.
     */
    @JsonProperty(value="ExtractPairedDevicesParameters")
    private LeapDeviceSerialParameter mExtractPairedDevicesParameter=null;
    @JsonProperty(value="IdentifyParameters")
    private LeapDeviceSerialParameter mIdentifyParameters = null;
    /**
     * Retransfer settings under the key RetransferConfigurationParameters, null until set.
     */
    @JsonProperty(value="RetransferConfigurationParameters")
    private LeapRetransferConfigurationParameter mRetransferConfigurationParameter = null;
    @JsonProperty(value="FanSpeedParameters")
    private LeapFanSpeedParameterModel mFanSpeedParameter = null;
    @JsonProperty(value="SwitchedLevelParameters")
    private LeapSwitchedLevelParameterModel mSwitchedLevelParameter = null;
    /**
     * Dimmed level and shade level both use LeapLevelParameterModel. Which one a value lands in
     * depends only on the setter used.
     */
    @JsonProperty(value="DimmedLevelParameters")
    private LeapLevelParameterModel mDimmedLevelParameter=null;
    @JsonProperty(value="SpectrumTuningLevelParameters")
    private LeapSpectrumTuningLevelParameterModel mSpectrumTuningLevelParameter=null;
    @JsonProperty(value="MixedLevelParameters")
    private LeapMixedLevelParameterModel mMixedLevelParameters = null;
    @JsonProperty(value="ShadeLevelParameters")
    private LeapLevelParameterModel mShadeLevelParameter=null;
    /**
     * The tilt block and the tilt-when-closed block below share LeapLevelAndTiltParameterModel and
     * differ only by JSON key.
     */
    @JsonProperty(value="ShadeWithTiltLevelParameters")
    private LeapLevelAndTiltParameterModel mShadeWithTiltLevelParameter = null;
    @JsonProperty(value="ShadeWithTiltWhenClosedLevelParameters")
    private LeapLevelAndTiltParameterModel mShadeWithTiltWhenClosedLevelParameter=null;

    public CommandTypeEnum getCommandType()
    {
        return mCommandType;
    }
    public void setCommandType(final CommandTypeEnum commandType)
    {
        this.mCommandType = commandType;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it are seen by this command.
     * Returns null if no parameter was ever set or added.
     */
    public List<LeapParameterModel> getParameters()
    {
        return mParameters;
    }

    /**
     * @return the mShadeLimitLowerLiftParameter
     */
    public LeapShadeLimitParameter getShadeLimitLowerLiftParameter()
    {
        return mShadeLimitLowerLiftParameter;
    }

    /**
     * @param ShadeLimit value for the mShadeLimitLowerLiftParameter to set
     */
    public void setShadeLimitLowerLiftParameter(final LeapShadeLimitParameter ShadeLimit)
    {
        this.mShadeLimitLowerLiftParameter = ShadeLimit;
    }

    /**
     * @return the mShadeLimitRaiseLiftParameter
     */
    public LeapShadeLimitParameter getShadeLimitRaiseLiftParameter()
    {
        return mShadeLimitRaiseLiftParameter;
    }

    /**
     * @param ShadeLimit value for the mShadeLimitRaiseLiftParameter to set
     */
    public void setShadeLimitRaiseLiftParameter(final LeapShadeLimitParameter ShadeLimit)
    {
        this.mShadeLimitRaiseLiftParameter = ShadeLimit;
    }

    /**
     * @return mShadeLimitLowerTiltParameter
     */
    public LeapShadeLimitParameter getShadeLimitLowerTiltParameter()
    {
        return this.mShadeLimitLowerTiltParameter;
    }

    /**
     * @param ShadeLimitParam the mShadeLimitLowerTiltParameter to set
     */
    public void setShadeLimitLowerTiltParameter(final LeapShadeLimitParameter ShadeLimitParam)
    {
        this.mShadeLimitLowerTiltParameter = ShadeLimitParam;
    }

    /**
     * @return mShadeLimitRaiseTiltParameter
     */
    public LeapShadeLimitParameter getShadeLimitRaiseTiltParameter()
    {
        return this.mShadeLimitRaiseTiltParameter;
    }

    /**
     * @param ShadeLimitParam the mShadeLimitRaiseTiltParameter to set
     */
    public void setShadeLimitRaiseTiltParameter(final LeapShadeLimitParameter ShadeLimitParam)
    {
        this.mShadeLimitRaiseTiltParameter = ShadeLimitParam;
    }

    /**
     * @param extractPairedDevicesParameter mExtractPairedDevicesParameter
     */
    public void setExtractPairedParameters(final LeapDeviceSerialParameter  extractPairedDevicesParameter)
    {
        // Writes the same field as setExtractPairedDevicesParameter. Whichever of the two setters
        // runs last decides the value.
        this.mExtractPairedDevicesParameter = extractPairedDevicesParameter;
    }

    /**
     * Setting complete List of LeapParameterModel
     * @param parameters
     */
    public void setParameters(List<LeapParameterModel> parameters)
    {
        // Keeps the caller's list by reference, not a copy. A later addParameters appends into
        // that same list, so the list passed here must accept add.
        this.mParameters = parameters;
    }

    /**
     * @return mExtractPairedDevicesParameter
     */
    public LeapDeviceSerialParameter getExtractPairedDevicesParameter()
    {
        return mExtractPairedDevicesParameter;
    }


    /**
     * @param mExtractPairedDevicesParameter the mExtractPairedDevicesParameter to set
     */
    public void setExtractPairedDevicesParameter(final LeapDeviceSerialParameter  mExtractPairedDevicesParameter)
    {
        // Same target field as setExtractPairedParameters, so the two setters are interchangeable.
        this.mExtractPairedDevicesParameter = mExtractPairedDevicesParameter;
    }

    /**
     * @return mRetransferConfigurationParameter
     */
    public LeapRetransferConfigurationParameter getRetransferConfigurationParameter()
    {
        return mRetransferConfigurationParameter;
    }

    /**
     * @param RetransferConfigurationParameter the RetransferConfigurationParameter to set
     */
    public void setRetransferConfigurationParameter(final LeapRetransferConfigurationParameter RetransferConfigurationParameter)
    {
        this.mRetransferConfigurationParameter = RetransferConfigurationParameter;
    }

    /**
     * add a parameter to the parameter list, creating the list if needed
     * @param parameter parameter
     */
    public void addParameters(LeapParameterModel parameter)
    {
        // Creates the list on first use. For a new command, one addParameters call leaves
        // getParameters returning a one-element ArrayList instead of null.
        if(this.mParameters == null)
        {
            this.mParameters= new ArrayList<>();
        }
        // Appends with no duplicate check. A null argument is stored as a null element, because
        // ArrayList accepts nulls.
        this.mParameters.add(parameter);
    }

    /**
     * @return mFanSpeedParameter
     */
    public LeapFanSpeedParameterModel getFanSpeedParameter() {
        return mFanSpeedParameter;
    }

    /**
     * @param FanSpeedParameter the FanSpeedParameter to set
     */
    public void setFanSpeedParameter(final LeapFanSpeedParameterModel FanSpeedParameter) {
        this.mFanSpeedParameter = FanSpeedParameter;
    }

    /**
     * @return mSwitchedLevelParameter
     */
    public LeapSwitchedLevelParameterModel getSwitchedLevelParameter() {
        return mSwitchedLevelParameter;
    }

    /**
     * @param SwitchedLevelParameter the mSwitchedLevelParameter to set
     */
    public void setSwitchedLevelParameter(final LeapSwitchedLevelParameterModel SwitchedLevelParameter) {
        this.mSwitchedLevelParameter = SwitchedLevelParameter;
    }

    /**
     * @return mDimmedLevelParameter
     */
    public LeapLevelParameterModel getDimmedLevelParameter() {
        return mDimmedLevelParameter;
    }

    /**
     * @param DimmedLevelParameter the DimmedLevelParameter to set
     */
    public void setDimmedLevelParameter(final LeapLevelParameterModel DimmedLevelParameter) {
        this.mDimmedLevelParameter = DimmedLevelParameter;
    }

    /**
     * @return mSpectrumTuningLevelParameter
     */
    public LeapSpectrumTuningLevelParameterModel getSpectrumTuningLevelParameter() {
        return mSpectrumTuningLevelParameter;
    }

    /**
     * @param SpectrumTuningLevelParameter
     *            the SpectrumTuningLevelParameter to set
     */
    public void setSpectrumTuningLevelParameter(final LeapSpectrumTuningLevelParameterModel SpectrumTuningLevelParameter) {
        this.mSpectrumTuningLevelParameter = SpectrumTuningLevelParameter;
    }

    /**
     * @return mShadeLevelParameter
     */
    public LeapLevelParameterModel getShadeLevelParameter() {
        // Reads the ShadeLevelParameters block, not DimmedLevelParameters, even though both hold
        // the same type.
        return mShadeLevelParameter;
    }

    /**
     * @param mShadeLevelParameter the mShadeLevelParameter to set
     */
    public void setShadeLevelParameter(final LeapLevelParameterModel mShadeLevelParameter) {
        this.mShadeLevelParameter = mShadeLevelParameter;
    }

    /**
     * @return mShadeWithTiltLevelParameter
     */
    public LeapLevelAndTiltParameterModel getShadeWithTiltLevelParameter() {
        return mShadeWithTiltLevelParameter;
    }

    /**
     * @param mShadeWithTiltLevelParameter the mShadeWithTiltLevelParameter to set
     */
    public void setShadeWithTiltLevelParameter(final LeapLevelAndTiltParameterModel mShadeWithTiltLevelParameter) {
        this.mShadeWithTiltLevelParameter = mShadeWithTiltLevelParameter;
    }

    /**
     * @return mShadeWithTiltWhenClosedLevelParameter
     */
    public LeapLevelAndTiltParameterModel getShadeWithTiltWhenClosedLevelParameter() {
        return mShadeWithTiltWhenClosedLevelParameter;
    }

    /**
     * @param mShadeWithTiltWhenClosedLevelParameter the mShadeWithTiltWhenClosedLevelParameter to set
     */
    public void setShadeWithTiltWhenClosedLevelParameter(final LeapLevelAndTiltParameterModel mShadeWithTiltWhenClosedLevelParameter) {
        this.mShadeWithTiltWhenClosedLevelParameter = mShadeWithTiltWhenClosedLevelParameter;
    }

    /**
     * @return mIdentifyParameters
     */
    public LeapDeviceSerialParameter getIdentifyParameters() {
        return mIdentifyParameters;
    }

    /**
     * @param mIdentifyParameters the mIdentifyParameters to set
     */
    public void setIdentifyParameters(final LeapDeviceSerialParameter mIdentifyParameters) {
        // Stored under IdentifyParameters, separate from the paired-device block of the same type.
        this.mIdentifyParameters = mIdentifyParameters;
    }

    /**
     * @return mMixedLevelParameters
     */
    public LeapMixedLevelParameterModel getMixedLevelParameters() {
        return mMixedLevelParameters;
    }

    /**
     * @param mixedLevelParameters the mMixedLevelParameters to set
     */
    public void setMixedLevelParameters(final LeapMixedLevelParameterModel mixedLevelParameters) {
        // Mixed level block, under the key MixedLevelParameters, null until set.
        this.mMixedLevelParameters = mixedLevelParameters;
    }
}
