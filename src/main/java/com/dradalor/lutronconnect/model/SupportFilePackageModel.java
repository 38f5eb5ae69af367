package com.dradalor.lutronconnect.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.lutronconnect.common.SupportProtocolEnum;

/**
 * The support file package the bridge generated: the protocol to fetch it with and its path on
 * the bridge.
 */
public class SupportFilePackageModel
{
	/**
	 * Jackson fills these private fields through the annotations, as there are no setters. The
	 * keys match case-sensitively, so "href" stays lower case.
	 */
	@JsonProperty("href")
	private String mHref;

	@JsonProperty("Protocol")
	private SupportProtocolEnum mProtocol;

	@JsonProperty("Path")
	private String mPath;

	public String getHref()
	{
		return mHref;
	}

	public SupportProtocolEnum getProtocol()
	{
		return mProtocol;
	}

	public String getPath()
	{
		return mPath;
	}
}
