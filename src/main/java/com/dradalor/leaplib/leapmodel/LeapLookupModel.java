/*
 * Pairs an href with a UUID as a Jackson-bound value, and each accessor reads or replaces one
 * field.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapLookupModel 
{
	@JsonProperty("href")
	private String mHref;
	
	@JsonProperty("UUID")
	private String mUUID;
	
	public String getUUID()
	{
		return mUUID;
	}

	public void setUUID(String uUID)
	{
		mUUID = uUID;
	}

	public String getHref()
	{
		return mHref;
	}

	public void setHref(String href)
	{
		mHref = href;
	}
}
