/*
 * Contract for objects carrying a nullable integer integration identifier.
 */
package com.dradalor.lutronconnect.model;

public interface DradalorIntegrationObject
{
	Integer getIntegrationId();
	void setIntegrationId(Integer integrationId);
}
