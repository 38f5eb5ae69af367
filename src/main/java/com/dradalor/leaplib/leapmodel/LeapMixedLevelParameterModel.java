/*
 * Groups three kinds of level parameters under separate JSON keys: switched, dimmed and spectrum
 * tuning. Dimmed and spectrum tuning share the LeapLevelParameterModel type but are distinct
 * fields, so setting one never touches the other.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapMixedLevelParameterModel 
{
	/**
	 * All three start as null, and any field not set by JSON or a setter stays null, so readers
	 * must check each one before use.
	 */
	@JsonProperty("SwitchedLevelParameters")
	private LeapSwitchedLevelParameterModel mSwitchedLevelParameter = null;

	@JsonProperty("DimmedLevelParameters")
	private LeapLevelParameterModel mDimmedLevelParameter = null;
	
	@JsonProperty("SpectrumTuningLevelParameters")
	private LeapLevelParameterModel mSpectrumTuningLevelParameter = null;
	
	public LeapSwitchedLevelParameterModel getSwitchedLevelParameter()
	{
		return mSwitchedLevelParameter;
	}
	
	public void setSwitchedLevelParameter(LeapSwitchedLevelParameterModel switchedLevelParameter)
	{
		mSwitchedLevelParameter = switchedLevelParameter;
	}

	public LeapLevelParameterModel getDimmedLevelParameter()
	{
		return mDimmedLevelParameter;
	}

	public void setDimmedLevelParameter(LeapLevelParameterModel dimmedLevelParameter)
	{
		mDimmedLevelParameter = dimmedLevelParameter;
	}
	
	public LeapLevelParameterModel getSpectrumTuningLevelParameter() {
		return mSpectrumTuningLevelParameter;
	}

	public void setSpectrumTuningLevelParameter(LeapLevelParameterModel spectrumTuningLevelParameter) {
		mSpectrumTuningLevelParameter = spectrumTuningLevelParameter;
	}
}
