package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Fields common to every LEAP service definition: its href and its Type ("Sonos", "Alexa",
 * "GoogleHome", "Ketra", ...). ServiceDefinitionProcessor reads Type to pick the subclass that
 * carries the service's own properties.
 */
public class LeapBaseServiceModel
{
	@JsonProperty("href")
	private String mHref;

	/**
	 * Kept as a raw string, so a Type with no matching subclass is still read into this model.
	 */
	@JsonProperty("Type")
	private String mType;

	public String getHref()
	{
		return mHref;
	}

	public void setHref(String href)
	{
		mHref = href;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String type)
	{
		mType = type;
	}
}
