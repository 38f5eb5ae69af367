package com.dradalor.lutronconnect.model;

/**
 * Objects stored and looked up by a UUID string.
 */
public interface IDradalorUUIDObject
{
	String getUUID();
	void setUUID(String UUID);
}
