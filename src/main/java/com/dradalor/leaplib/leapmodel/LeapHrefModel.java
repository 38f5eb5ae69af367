package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The LEAP link object {"href": "..."}: points at one resource by its href.
 * Models of resources that carry their own href extend this class.
 */
public class LeapHrefModel
{
	/**
	 * Stays null when the payload has no href key.
	 */
	@JsonProperty("href")
	private String mHref;

	public String getHref()
	{
		return mHref;
	}

	public void setHref(String href)
	{
		mHref = href;
	}
}
