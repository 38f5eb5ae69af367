/*
 * A speaker in a household, adding a speaker type string and a parent household reference to the
 * name, href and status passed to AudioBase.
 */
package com.dradalor.model.sonos;

public class SonosSpeaker extends AudioBase {

	protected String mSpeakerType;
	protected SonosHousehold mParentHouseHold;
	
	public SonosSpeaker(String name, String href, String status, String speakerType, SonosHousehold parentHousehold) {
		super(name, href,status);
		mSpeakerType = speakerType;
		mParentHouseHold = parentHousehold;
	}

	public String getSpeakerType() {
		return mSpeakerType;
	}

	public void setSpeakerType(String speakerType) {
		mSpeakerType = speakerType;
	}
	
	
}
