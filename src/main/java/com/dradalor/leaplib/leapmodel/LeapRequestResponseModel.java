/*
 * Models one message envelope, pairing a communique type and a header model with a body. The type
 * and header are typed, while the body is left as raw JSON.
 */
package com.dradalor.leaplib.leapmodel;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dradalor.leaplib.leapenum.CommuniqueTypeEnum;

public class LeapRequestResponseModel
{
	@JsonProperty("CommuniqueType")
	private CommuniqueTypeEnum	mCommuniqueType	= null;
	
	@JsonProperty("Header")
	private LeapHeaderModel 	mHeader			= null;
	
	/**
	 * An untyped Jackson ObjectNode, so this class fixes no body shape; it can later be converted
	 * into whichever typed model fits, for example with ObjectMapper.treeToValue.
	 */
	@JsonProperty("Body")
	private ObjectNode 	  		mBody			= null;

	public CommuniqueTypeEnum getCommuniqueType()
	{
		return mCommuniqueType;
	}

	public void setCommuniqueType(CommuniqueTypeEnum communiqueType)
	{
		mCommuniqueType = communiqueType;
	}

	public LeapHeaderModel getHeader()
	{
		return mHeader;
	}

	public void setHeader(LeapHeaderModel mHeader)
	{
		this.mHeader = mHeader;
	}

	public ObjectNode getBody()
	{
		return mBody;
	}

	public void setBody(ObjectNode mBody)
	{
		this.mBody = mBody;
	}
}
