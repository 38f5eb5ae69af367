/*
 * Holds one speaker's volume within a play assignment, with the speaker kept as a nested href.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

@SuppressWarnings("unused")
public class SpeakerVolumeModel {
	@JsonProperty("Speaker")
	private LeapHrefModel mSpeaker;

	@JsonProperty("Volume")
	private Integer mVolume;


	public String getSpeaker() {
		return mSpeaker == null ? null : mSpeaker.getHref();
	}
	public void setSpeaker(String pSpeaker) {
		if(mSpeaker == null) {
			mSpeaker = new LeapHrefModel();
		}
		mSpeaker.setHref(pSpeaker);
	}
	/**
	 * Unboxes the stored Integer, so it throws NullPointerException if no volume was set or read
	 * from JSON.
	 */
	public int getVolume() {
		return mVolume;
	}
	public void setVolume(int pVolume) {
		mVolume = pVolume;
	}
}
