package com.dradalor.lutronconnect.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A LEAP error reply: the ExceptionDetail body (message and error code) plus, set by the
 * processor, the request url and the header's status code (e.g. "400 BadRequest").
 * The error code is a primitive int, so a body without one reads as 0.
 */
public class LeapExceptionDetailModel
{
	@JsonProperty("Message")
	private String mMessage;

	@JsonProperty("ErrorCode")
	private int mErrorCode;

	private String mUrl;
	/**
	 * Text such as "400 BadRequest", not a number; compare it as a string.
	 */
	private String mStatusCode;

	public String getMessage()
	{
		return mMessage;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public void setUrl(String url)
	{
		mUrl = url;
	}

	public String getStatusCode()
	{
		return mStatusCode;
	}

	public void setStatusCode(String statusCode)
	{
		mStatusCode = statusCode;
	}
}
