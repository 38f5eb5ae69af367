/*
 * Holds the channel set of a set of radio-frequency properties, null until it is set or read from
 * JSON.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapRFPropertiesModel
{
	@JsonProperty("ChannelSet")
	private LeapChannelSetModel mChannelSet = null;
	
	public LeapChannelSetModel getChannelSet()
	{
		return mChannelSet;
	}

	public void setChannelSet(LeapChannelSetModel channelSet)
	{
		mChannelSet = channelSet;
	}
}
