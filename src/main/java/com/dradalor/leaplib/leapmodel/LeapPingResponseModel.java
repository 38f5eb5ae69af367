/*
 * Reads the LEAPVersion number of a ping reply into a float, holding for example 1.2 as its
 * nearest float.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapPingResponseModel
{
	@JsonProperty("LEAPVersion")
	private float mVersion;

	public float getVersion()
	{
		return mVersion;
	}

	public void setVersion(float version)
	{
		this.mVersion = version;
	}
}
