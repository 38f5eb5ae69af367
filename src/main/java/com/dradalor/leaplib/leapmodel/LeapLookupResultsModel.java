/*
 * Holds one lookup result: its own href and UUID plus the list of LeapLookupModel matches under
 * Results.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapLookupResultsModel 
{
	@JsonProperty("href")
	private String mHref;
	
	@JsonProperty("UUID")
	private String mUUID;
	
	/**
	 * LeapLookupModelList is a concrete ArrayList subclass, so Jackson knows the element type
	 * without extra generic type information.
	 */
	@JsonProperty("Results")
	private LeapLookupModelList mResults;

	public String getHref()
	{
		return mHref;
	}

	public void setHref(String href)
	{
		mHref = href;
	}

	public String getUUID()
	{
		return mUUID;
	}

	public void setUUID(String uUID)
	{
		mUUID = uUID;
	}

	public LeapLookupModelList getResults()
	{
		return mResults;
	}

	public void setResults(LeapLookupModelList results)
	{
		mResults = results;
	}
}
