/*
 * Base for domain objects whose locked state arrives over the telnet link and is passed on to
 * registered listeners. Adding a listener registers this object with TelnetManager as a receiver
 * and hands the new listener the current state at once. On the first add only, it also sends a
 * security mode query unless in demo mode. Incoming states go through setLocked, which notifies
 * every listener, and removing the last listener unregisters the object.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.DradalorWeakSet;
import com.dradalor.lutronconnect.listener.SecurityUpdateReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;

import java.util.Set;

public abstract class DradalorSecurityObject extends DradalorDomainObject implements DradalorIntegrationObject , IDradalorUUIDObject, SecurityUpdateReceiver{

	private boolean locked = false;
	private boolean shouldSendQuery = true;
	private final Set<SecurityUpdateListener> securityUpdateListener = new DradalorWeakSet<SecurityUpdateListener>();

	protected static final String SECURITY_MODE_QUERY = ",0,1";

	public interface SecurityUpdateListener {  
		public void setIsLocked(boolean isLocked);  
	}

	@Override
	public void securityModeReceived(boolean isLocked) {
		setLocked(isLocked);
	}

	public DradalorSecurityObject(DradalorDomainObject parent, String name) {
		super(parent, name);
	}

	public DradalorSecurityObject(String name) {
		super(name);
	}

	public void setLocked(boolean isLocked) {
		this.locked = isLocked;
		for (SecurityUpdateListener listener:securityUpdateListener) {
    		listener.setIsLocked(this.locked);
    	}
	}

	public boolean isLocked()
	{
		return locked;
	}

	public void addSecurityUpdateListener(SecurityUpdateListener updateListener) {
		this.securityUpdateListener.add(updateListener);
		TelnetManager.getInstance().addSecurityUpdateReceiver(this);
		updateListener.setIsLocked(this.isLocked());
		// The flag is cleared even in demo mode, where no query goes out, so later adds never send
		// one.
		if(shouldSendQuery) {
			sendSecurityModeQuery();
			shouldSendQuery = false;
		}
	}

	/**
	 * Unregisters this object from TelnetManager once no listeners remain in the set.
	 */
	public void removeSecurityUpdateListener(SecurityUpdateListener updateListener) {
		this.securityUpdateListener.remove(updateListener);
		if (this.securityUpdateListener.isEmpty()) {
			TelnetManager.getInstance().removeSecurityUpdateReceiver(this);
		}
	}

	private void sendSecurityModeQuery() {
		if(!ApplicationModeHelper.isDemoMode()) {
			TelnetManager.getInstance().sendCommands(this.getSecurityModeQueryCommand());
		}
	}

	/**
	 * Text handed to TelnetManager.sendCommands by the first listener add.
	 */
	protected abstract String getSecurityModeQueryCommand();
}
