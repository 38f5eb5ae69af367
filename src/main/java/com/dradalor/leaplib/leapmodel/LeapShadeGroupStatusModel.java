/*
 * Reports a shade group's current level and tilt, together with a link to the group itself.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapShadeGroupStatusModel {
	@JsonProperty("href")
	private String href;
	
	@JsonProperty("ShadeGroup")
	private LeapHrefModel shadegroup;
	
	/**
	 * Primitive floats cannot be null, so a reply without Level or Tilt leaves 0.0 here. That
	 * value cannot be told apart from a real reading of zero.
	 */
	@JsonProperty("Level")
	private float level;
	
	@JsonProperty("Tilt")
	private float tilt;

	public String getHref()
	{
		return href;
	}

	public void setHref(String href)
	{
		this.href = href;
	}

	public LeapHrefModel getShadegroup()
	{
		return shadegroup;
	}

	public void setShadegroup(LeapHrefModel shadegroup)
	{
		this.shadegroup = shadegroup;
	}
	
	public float getLevel()
	{
		return level;
	}

	public void setLevel(float level)
	{
		this.level = level;
	}
	
	public float getTilt()
	{
		return tilt;
	}

	public void setTilt(float tilt)
	{
		this.tilt = tilt;
	}
}
