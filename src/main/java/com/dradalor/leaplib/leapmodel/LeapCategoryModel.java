package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Category block of an area or a virtual button; kept as the raw Type string the bridge sends.
 */
public class LeapCategoryModel
{
	/**
	 * The JSON key is "Type" with a capital T, as the bridge sends it.
	 */
	@JsonProperty("Type")
	private String mType;

	public String getType()
	{
		return mType;
	}

	public void setType(String type)
	{
		mType = type;
	}
}
