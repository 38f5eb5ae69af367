/*
 * Extends LeapHrefModel with a link to the occupancy group it reports on and that group's status.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapOccupancyGroupStatusModel extends LeapHrefModel
{
	@JsonProperty("OccupancyGroup")
	private LeapHrefModel		mOccupancyGroupHref = null;
	
	/**
	 * A raw string rather than an enum, so any status text in the JSON is accepted unchanged.
	 */
	@JsonProperty("OccupancyStatus")
	private String				mOccupancyStatus	= null;

	public LeapHrefModel getOccupancyGroupHref()
	{
		return mOccupancyGroupHref;
	}

	public void setOccupancyGroupHref(LeapHrefModel occupancyGroup)
	{
		this.mOccupancyGroupHref = occupancyGroup;
	}

	public String getOccupancyStatus()
	{
		return mOccupancyStatus;
	}

	public void setOccupancyStatus(String occupancyStatus)
	{
		this.mOccupancyStatus = occupancyStatus;
	}
	
	
}
