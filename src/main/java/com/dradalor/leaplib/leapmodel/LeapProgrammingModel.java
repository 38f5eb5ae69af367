/*
 * Describes a programming model as Jackson-mapped fields: its own href, a type string, optional
 * dual-action properties, and links to a preset and to a parent.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapProgrammingModel
{
	@JsonProperty("href")
	private String							mHref;
	
	/**
	 * Null when the JSON omits DualActionProperties.
	 */
	@JsonProperty("DualActionProperties")
	private LeapDualActionPropertiesModel 	mDualActionProperties;

	/**
	 * No enum restricts this value, so any type text the JSON carries deserializes without error
	 * and must be compared as a string.
	 */
	@JsonProperty("ProgrammingModelType")
	private String 							mProgrammingModelType;
	
	@JsonProperty("Preset")
	private LeapHrefModel					mPreset;
	
	@JsonProperty("Parent")
	private LeapHrefModel					mParent;

	public String getHref()
	{
		return mHref;
	}

	public void setHref(String href)
	{
		mHref = href;
	}

	public LeapHrefModel getPreset()
	{
		return mPreset;
	}

	public void setPreset(LeapHrefModel preset)
	{
		mPreset = preset;
	}

	public String getProgrammingModelType()
	{
		return mProgrammingModelType;
	}
	
	public void setProgrammingModelType(String programmingModelType)
	{
		mProgrammingModelType = programmingModelType;
	}
	
	public LeapDualActionPropertiesModel getDualActionProperties()
	{
		return mDualActionProperties;
	}

	public void setDualActionProperties(LeapDualActionPropertiesModel dualActionProperties)
	{
		mDualActionProperties = dualActionProperties;
	}

	public LeapHrefModel getParent()
	{
		return mParent;
	}

	public void setParent(LeapHrefModel parent)
	{
		this.mParent = parent;
	}
}
