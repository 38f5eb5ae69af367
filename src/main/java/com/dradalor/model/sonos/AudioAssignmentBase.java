/*
 * Abstract base for preset assignments that keeps the SonosPresetInfo they belong to, alongside
 * the id and href stored by DradalorDomainObjectBase; subclasses add the speaker or favorite they
 * act on.
 */
package com.dradalor.model.sonos;

import com.dradalor.model.DradalorDomainObjectBase;

public abstract class AudioAssignmentBase extends DradalorDomainObjectBase{

	protected SonosPresetInfo mSonosPresetInfo;
	
	
	public AudioAssignmentBase(String id, String href,
			SonosPresetInfo sonosPresetInfo) {
		super(id, href);
		mSonosPresetInfo = sonosPresetInfo;
	}
	
	public SonosPresetInfo getSonosPresetInfo() {
		return mSonosPresetInfo;
	}
	public void setSonosPresetInfo(SonosPresetInfo sonosPresetInfo) {
		mSonosPresetInfo = sonosPresetInfo;
	}

	
}
