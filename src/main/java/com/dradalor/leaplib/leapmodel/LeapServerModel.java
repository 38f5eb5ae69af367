/*
 * Describes a server: its type and enable state as raw strings, links to its network interfaces,
 * and two nested property blocks. One block is for LEAP settings such as the pairing list, the
 * other for LIP settings. Network interfaces are kept only as href references, so their details,
 * such as the MAC address, are not embedded here.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * the object represents the server model
 */
public class LeapServerModel
{
	@JsonProperty("href")
	private String					mHref;

	@JsonProperty("Type")
	private String					mType;

	/**
	 * A raw string with no values checked, so any state text from the JSON is kept unchanged.
	 */
	@JsonProperty("EnableState")
	private String					mEnableState;

	/**
	 * Each entry is a link, and a missing NetworkInterfaces key leaves the list null rather than
	 * empty.
	 */
	@JsonProperty("NetworkInterfaces")
	private List<LeapHrefModel>		mNetworkInterfaces;

	@JsonProperty("LEAPProperties")
	private LeapPropertiesModel		mLeapProperties;
	
	@JsonProperty("LIPProperties") 
	private LipPropertiesModel      mLipProperties;

	public String getHref()
	{
		return mHref;
	}

	public void setHref(String href)
	{
		mHref = href;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String type)
	{
		mType = type;
	}

	public String getEnableState()
	{
		return mEnableState;
	}

	public void setEnableState(String enableState)
	{
		mEnableState = enableState;
	}

	public List<LeapHrefModel> getNetworkInterfaces()
	{
		return mNetworkInterfaces;
	}

	public void setNetworkInterfaces(List<LeapHrefModel> networkInterfaces)
	{
		mNetworkInterfaces = networkInterfaces;
	}

	public LipPropertiesModel getLipProperties()
	{
		return mLipProperties;
	}

	public void setLipProperties(LipPropertiesModel lipProperties)
	{
		this.mLipProperties = lipProperties;
	}	
	
	public LeapPropertiesModel getLeapProperties()
	{
		return mLeapProperties;
	}

	public void setLeapProperties(LeapPropertiesModel leapProperties)
	{
		this.mLeapProperties = leapProperties;
	}
}
