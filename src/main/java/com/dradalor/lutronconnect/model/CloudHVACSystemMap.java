/*
 * Mutable link between a system id and a cloud HVAC id, plus a row id. Only the system id is set
 * by the constructor, so the cloud id stays null until set.
 */
package com.dradalor.lutronconnect.model;

public class CloudHVACSystemMap
{
	private long mId;
	private int mSystemId;
	private String mCloudHVACID;

	public CloudHVACSystemMap(int systemId)
	{
		mSystemId = systemId;
	}

	public long getId()
	{
		return mId;
	}

	public void setId(final long id)
	{
		mId = id;
	}

	public int getSystemId()
	{
		return mSystemId;
	}

	public void setSystemId(int systemId)
	{
		mSystemId = systemId;
	}

	public String getCloudHVACID()
	{
		return mCloudHVACID;
	}

	public void setCloudHVACID(String cloudHVACID)
	{
		mCloudHVACID = cloudHVACID;
	}
}
