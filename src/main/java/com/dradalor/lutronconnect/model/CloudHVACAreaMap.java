/*
 * Holds one link between a leaf area, identified by its integration id, and a cloud HVAC id. Both
 * keys are fixed at construction; only the row id is set later.
 */
package com.dradalor.lutronconnect.model;

public class CloudHVACAreaMap
{
	/**
	 * Row id, zero until setId is called.
	 */
	private long mId;
	private final int mAreaIntegrationId;
	private final String mCloudHVACID;

	public CloudHVACAreaMap(int areaIntegrationId, String cloudHVACID)
	{
		mAreaIntegrationId = areaIntegrationId;
		mCloudHVACID = cloudHVACID;
	}

	public long getId()
	{
		return mId;
	}

	public void setId(final long id)
	{
		mId = id;
	}

	public int getAreaIntegrationId()
	{
		return mAreaIntegrationId;
	}

	public String getCloudHVACID()
	{
		return mCloudHVACID;
	}

	@Override
	public String toString()
	{
		return "ID: " + getId() + " Area Integration ID: " + getAreaIntegrationId() + " cloudHVACID: " + getCloudHVACID();
	}
}
