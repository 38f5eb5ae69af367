/*
 * Assignment base for actions aimed at one SonosSpeaker, adding that speaker to the preset link
 * from AudioAssignmentBase; the pause, next-track and other single-speaker assignments extend it.
 */
package com.dradalor.model.sonos;

public class SingleSpeakerAssignmentBase extends AudioAssignmentBase{

	protected SonosSpeaker mSpeaker;
	
	public SingleSpeakerAssignmentBase(String id, String href,
			SonosPresetInfo sonosPresetInfo, SonosSpeaker speaker) {
		super(id, href, sonosPresetInfo);
		mSpeaker = speaker;
	}

	public SonosSpeaker getSpeaker() {
		return mSpeaker;
	}

	public void setSpeaker(SonosSpeaker speaker) {
		mSpeaker = speaker;
	}
	
}
