/*
 * A base for zone preset assignments that adds a delay and the preset and zone hrefs to the domain
 * object. All three are protected and nullable. Its package-private constructor means only classes
 * in this package can extend it.
 */
package com.dradalor.model;

import org.joda.time.Period;

public abstract class ZoneAssignmentBase extends DradalorDomainObjectBase {
	protected Period mDelay;
	protected String mPresetHref;
	protected String mZoneHref;

	ZoneAssignmentBase( String name, String href) {
		super(name,href);
	}

	public Period getDelay() {
		return mDelay;
	}

	public void setDelay(Period delay) {
		mDelay = delay;
	}

	public String getPresetHref() {
		return mPresetHref;
	}

	public void setPresetHref(String presetHref) {
		mPresetHref = presetHref;
	}

	public String getZoneHref() {
		return mZoneHref;
	}

	public void setZoneHref(String zoneHref) {
		this.mZoneHref = zoneHref;
	}
}
