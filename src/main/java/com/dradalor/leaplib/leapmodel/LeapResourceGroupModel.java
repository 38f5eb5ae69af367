/*
 * Groups resources under an href, listing its members as LeapResourceModel entries under the Zones
 * key; a missing Zones key leaves the list null.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class LeapResourceGroupModel
{
	@JsonProperty("href")
	private String mHref;

	@JsonProperty("Zones")
	private List<LeapResourceModel> mZones;

	public String getHref()
	{
		return mHref;
	}

	public void setHref(String href)
	{
		mHref = href;
	}

	public List<LeapResourceModel> getZones()
	{
		return mZones;
	}

	public void setZones(List<LeapResourceModel> zones)
	{
		mZones = zones;
	}

}
