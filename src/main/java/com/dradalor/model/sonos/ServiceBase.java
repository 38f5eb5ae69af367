/*
 * Abstract base for services that carries the system ID and service type given at construction, on
 * top of the id and href from DradalorDomainObjectBase; both fields stay mutable through setters.
 */
package com.dradalor.model.sonos;

import com.dradalor.model.DradalorDomainObjectBase;

public abstract class ServiceBase extends DradalorDomainObjectBase {

	protected String mSystemID;
	protected String mServiceType;
	
	public ServiceBase(String id, String href, String systemID, String serviceType) {
		super(id,href);
		mSystemID = systemID;
		mServiceType = serviceType;
	}
	
	public String getServiceType() {
		return mServiceType;
	}

	public void setServiceType(String serviceType) {
		mServiceType = serviceType;
	}

	public String getSystemID() {
		return mSystemID;
	}

	public void setSystemID(String systemID) {
		mSystemID = systemID;
	}


}
