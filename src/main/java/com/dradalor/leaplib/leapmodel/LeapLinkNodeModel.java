/*
 * Holds one link node as Jackson reads or writes it, with each private field bound to the key in
 * its annotation. The accessors only read or replace references, without copying or checking them.
 * Radio settings sit in a nested LeapRFPropertiesModel, and the parent is kept as a LeapHrefModel
 * reference.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;

public class LeapLinkNodeModel
{
	/**
	 * Every field starts as null, so a key missing from the JSON leaves its getter returning null.
	 */
	@JsonProperty("mHref")	
	private String		mHref			= null;
	@JsonProperty("LinkType") 
	private String 		mLinkType		= null;
	@JsonProperty("RFProperties") 
	private LeapRFPropertiesModel		mRFProperties	= null;
	@JsonProperty("Parent") 
	private LeapHrefModel		mParent	= null;
	
	public String getHref()
	{
		return mHref;
	}
	
	public void setHref(String href)
	{
		this.mHref = href;
	}
	
	public String getLinkType()
	{
		return mLinkType;
	}

	public void setLinkType(String linkType)
	{
		this.mLinkType = linkType;
	}

	public LeapRFPropertiesModel getRFProperties()
	{
		return mRFProperties;
	}

	public void setRFProperties(LeapRFPropertiesModel rFProperties)
	{
		mRFProperties = rFProperties;
	}

	public LeapHrefModel getParent()
	{
		return mParent;
	}

	public void setParent(LeapHrefModel parent)
	{
		mParent = parent;
	}
}
