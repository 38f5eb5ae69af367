/*
 * Domain object describing a server by system ID, server type and an enable flag, each changed
 * only through its own setter.
 */
package com.dradalor.model.sonos;

import com.dradalor.model.DradalorDomainObjectBase;

public class ServerBase extends DradalorDomainObjectBase {

	protected String mSystemID;
	protected String mServerType;
	protected boolean mEnable;
	
	/**
	 * Only name and href reach the superclass, so the system ID and type start null and enable
	 * starts false until their setters run.
	 */
	public ServerBase(String name, String href, String eSystemUID) {
		super(name, href);
	}


	public String getSystemID() {
		return mSystemID;
	}

	public void setSystemID(String systemID) {
		mSystemID = systemID;
	}

	public String getServerType() {
		return mServerType;
	}

	public void setServerType(String serverType) {
		mServerType = serverType;
	}

	public boolean isEnable() {
		return mEnable;
	}

	public void setEnable(boolean enable) {
		mEnable = enable;
	}
	
}
