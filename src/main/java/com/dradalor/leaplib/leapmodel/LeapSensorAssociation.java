/*
 * Links an association's href to the occupancy sensor it names.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapSensorAssociation
{
	/**
	 * No setter exists for href, so Jackson fills it through this annotated field.
	 */
	@JsonProperty("href")
	private String mHref;
	
	@JsonProperty("OccupancySensor")
	private LeapHrefModel mSensor;

	public String getHref()
	{
		return mHref;
	}

	public LeapHrefModel getSensor()
	{
		return mSensor;
	}

	public void setSensor(LeapHrefModel sensorModel)
	{
		this.mSensor = sensorModel;
	}
}
