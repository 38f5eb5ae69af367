/*
 * Per-speaker entry of a SonosPlayAssignment: which speaker plays, at what volume, and a back
 * reference to the owning play assignment. That reference is set only here or through its setter;
 * adding the info to an assignment does not set it.
 */
package com.dradalor.model.sonos;

public class SonosPlayAssignmentInfo{

	protected SonosSpeaker mSpeaker;
	protected int mVolume;
	protected SonosPlayAssignment mParentPlayAssignment;
	
	public SonosPlayAssignmentInfo(SonosSpeaker speaker, int volume, SonosPlayAssignment parentPlayAssignment) {
		mSpeaker = speaker;
		mVolume = volume;
		mParentPlayAssignment = parentPlayAssignment;
	}
	
	public SonosSpeaker getSpeaker() {
		return mSpeaker;
	}
	public void setSpeaker(SonosSpeaker speaker) {
		mSpeaker = speaker;
	}
	public int getVolume() {
		return mVolume;
	}
	public void setVolume(int volume) {
		mVolume = volume;
	}
	public SonosPlayAssignment getParentPlayAssignment() {
		return mParentPlayAssignment;
	}
	public void setParentPlayAssignment(SonosPlayAssignment parentPlayAssignment) {
		mParentPlayAssignment = parentPlayAssignment;
	}
	
}
