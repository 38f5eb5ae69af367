package com.dradalor.model.sonos;

import com.dradalor.model.DradalorDomainObjectBase;

/**
 * Base of the Sonos items a user picks (speakers, favorites). An item starts available; the bridge
 * reports a missing one by name, and it is then flagged unavailable so pickers can hide it.
 */
public abstract class AudioBase extends DradalorDomainObjectBase {

	/**
	 * Kept as the bridge gave it. Availability is tracked only in mAvailable and is never derived
	 * from the status.
	 */
	protected String mStatus;
	protected boolean mAvailable = true;

	public AudioBase(String name, String href, String status) {
		super(name, href);
		mStatus = status;
	}

	public boolean isAvailable() {
		return mAvailable;
	}

	public void setAvailable(boolean available) {
		mAvailable = available;
	}
}
