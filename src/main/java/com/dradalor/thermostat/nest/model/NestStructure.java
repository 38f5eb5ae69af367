/*
 * Model of one Nest structure: a fixed uid and name, a mutable away mode, a string-keyed map of
 * its thermostats, and flags for the other device kinds it holds. setAwayMode reports whether the
 * stored mode actually changed, so a caller can act only on real changes.
 */
package com.dradalor.thermostat.nest.model;

import com.dradalor.thermostat.model.NetThermostat;

import java.util.HashMap;
import java.util.Map;

public class NestStructure {

	private final String mUid;
	private final String mName;
	private NetThermostat.AwayMode mAwayMode;
	/**
	 * getThermostats returns this map itself, and setThermostats swaps in the caller's map without
	 * copying, so changes made outside show up here.
	 */
	private Map<String, NetThermostat> mThermostats = new HashMap<String, NetThermostat>();

	/**
	 * The four flags start false and change only through their setters; nothing in this class
	 * derives them.
	 */
	private boolean mHasNestProtect;
	private boolean mHasNestCamWithNestAware;
	private boolean mHasNestCam;
	private boolean mHasNestCamAndReadAccess;

	// ***********************************************************
	// Constructors
	// ***********************************************************

	public NestStructure(String uid, String name) {
		mUid = uid;
		mName = name;
	}

	// ***********************************************************
	// Accessors
	// ***********************************************************

	public String getName() {
		return mName;
	}

	public String getUid() {
		return mUid;
	}

	public NetThermostat.AwayMode getAwayMode() {
		return mAwayMode;
	}

	public Map<String, NetThermostat> getThermostats() {
		return mThermostats;
	}

	// ***********************************************************
	// Manipulators
	// ***********************************************************

	public boolean setAwayMode(NetThermostat.AwayMode awayMode) {
		boolean update = true;
		// Returns false only when a mode is already stored and equals the new one. While the
		// stored mode is null, every call writes and returns true, even when null is passed.
		if ((mAwayMode != null) && (awayMode == mAwayMode)) {
			update = false;
		} else {
			mAwayMode = awayMode;
		}
		return update;
	}

	public void setThermostats(Map<String, NetThermostat> thermostats) {
		mThermostats = thermostats;
	}

	public boolean hasNestProtect() {
		return mHasNestProtect;
	}

	public void setHasNestProtect(boolean hasNestProtect) {
		mHasNestProtect = hasNestProtect;
	}

	public boolean hasNestCamWithNestAware() {
		return mHasNestCamWithNestAware;
	}

	public void setHasNestCamWithNestAware(boolean hasNestCamWithNestAware) {
		mHasNestCamWithNestAware = hasNestCamWithNestAware;
	}

	public boolean hasNestCam() {
		return mHasNestCam;
	}

	public void setHasNestCam(boolean hasNestCam) {
		mHasNestCam = hasNestCam;
	}

	public boolean hasNestCamAndReadAccess() {
		return mHasNestCamAndReadAccess;
	}

	public void setHasNestCamAndReadAccess(boolean hasNestCamAndReadAccess) {
		mHasNestCamAndReadAccess = hasNestCamAndReadAccess;
	}
}
