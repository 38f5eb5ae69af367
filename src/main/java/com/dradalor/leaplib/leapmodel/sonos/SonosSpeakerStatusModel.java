/*
 * Pairs a speaker href with a status string, both bound from JSON and exposed through getters and
 * setters with no checks.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import com.fasterxml.jackson.annotation.JsonProperty;

@SuppressWarnings("unused")
public class SonosSpeakerStatusModel {
	@JsonProperty("href")
	private String mHref;

	@JsonProperty("Status")
	private String mStatus;


	public String getHref() {
		return mHref;
	}
	public void setHref(String pHref) {
		mHref = pHref;
	}
	public String getStatus() {
		return mStatus;
	}
	public void setStatus(String pStatus) {
		mStatus = pStatus;
	}
}
