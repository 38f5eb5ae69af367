/*
 * Pairs an entry's own href with a LeapHrefModel link to the resource it stands for, so the
 * resource is referenced rather than embedded.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapResourceModel
{
	@JsonProperty("href")
	private String mHref;
	
	@JsonProperty("Resource") 
	private LeapHrefModel	mResource;

	public String getHref()
	{
		return mHref;
	}

	public void setHref(String href)
	{
		mHref = href;
	}

	public LeapHrefModel getResource()
	{
		return mResource;
	}

	public void setResource(LeapHrefModel resource)
	{
		mResource = resource;
	}
}
