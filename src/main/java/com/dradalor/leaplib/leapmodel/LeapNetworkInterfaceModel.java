/*
 * Describes one network interface as Jackson maps it. Its href, MAC address and adapter type are
 * plain strings, and its IPv4 settings sit in a nested LeapIPv4PropertiesModel.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapNetworkInterfaceModel
{
	@JsonProperty("href")
	private String mHref;
	
	/**
	 * Kept as the raw string from the JSON, with no format check or normalization here.
	 */
	@JsonProperty("MACAddress")
	private String mMACAddress;
	
	@JsonProperty("AdapterType")
	private String mAdapterType;
	
	/**
	 * Null whenever the JSON has no IPv4Properties key.
	 */
	@JsonProperty("IPv4Properties")
	private LeapIPv4PropertiesModel		mIPv4Properties;

	public String getHref()
	{
		return mHref;
	}

	public void setHref(String href)
	{
		mHref = href;
	}
	
	public String getMACAddress()
	{
		return mMACAddress;
	}

	public void setMACAddress(String MACAddress)
	{
		mMACAddress = MACAddress;
	}

	public String getAdapterType()
	{
		return mAdapterType;
	}

	public void setAdapterType(String adapterType)
	{
		mAdapterType = adapterType;
	}

	public LeapIPv4PropertiesModel getIPv4Properties()
	{
		return mIPv4Properties;
	}

	public void setIPv4Properties(LeapIPv4PropertiesModel iPv4Properties)
	{
		mIPv4Properties = iPv4Properties;
	}
}
