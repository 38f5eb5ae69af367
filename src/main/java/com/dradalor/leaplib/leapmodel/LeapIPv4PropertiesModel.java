package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapenum.IPv4PropertiesTypeEnum;

/**
 * IPv4 settings of a network interface: how the address is obtained (static or DHCP) and the
 * address, mask and gateway, kept as the raw strings from the payload.
 */
public class LeapIPv4PropertiesModel
{
	/**
	 * Jackson maps the payload's Type string onto an IPv4PropertiesTypeEnum constant.
	 */
	@JsonProperty("Type")
	private IPv4PropertiesTypeEnum mType;

	/**
	 * The address fields are stored as text with no format check, so an empty or malformed value
	 * reaches the caller unchanged.
	 */
	@JsonProperty("IP")
	private String mIP;

	@JsonProperty("SubnetMask")
	private String mSubnetMask;

	@JsonProperty("Gateway")
	private String mGateway;

	public IPv4PropertiesTypeEnum getType()
	{
		return mType;
	}

	public void setType(IPv4PropertiesTypeEnum type)
	{
		mType = type;
	}

	public String getIP()
	{
		return mIP;
	}

	public void setIP(String ip)
	{
		mIP = ip;
	}

	public String getSubnetMask()
	{
		return mSubnetMask;
	}

	public void setSubnetMask(String subnetMask)
	{
		mSubnetMask = subnetMask;
	}

	public String getGateway()
	{
		return mGateway;
	}

	public void setGateway(String gateway)
	{
		mGateway = gateway;
	}
}
