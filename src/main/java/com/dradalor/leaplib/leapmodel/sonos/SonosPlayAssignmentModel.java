/*
 * Describes what plays where: a favorite reference and a list of speakers, each with its own
 * volume, under a parent reference.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

import java.util.List;

@SuppressWarnings("unused")
public class SonosPlayAssignmentModel {
	@JsonProperty("href")
	private String mHref;

	@JsonProperty("Parent")
	private LeapHrefModel mParent;

	@JsonProperty("Favorite")
	private LeapHrefModel mFavorite;

	@JsonProperty("Speakers")
	private List<SpeakerVolumeModel> mSpeakers;


	public String getHref() {
		return mHref;
	}
	public void setHref(String pHref) {
		mHref = pHref;
	}
	/**
	 * Returns the favorite's href, or null when no favorite object is held.
	 */
	public String getFavorite() {
		return mFavorite == null ? null : mFavorite.getHref();
	}
	/**
	 * Creates the favorite wrapper on demand, so a plain href can be set without building a
	 * LeapHrefModel first.
	 */
	public void setFavorite(String pFavorite) {
		if(mFavorite == null) {
			mFavorite = new LeapHrefModel();
		}
		mFavorite.setHref(pFavorite);
	}
	public List<SpeakerVolumeModel> getSpeakers() {
		return mSpeakers;
	}
	public void setSpeakers(List<SpeakerVolumeModel> pSpeakers) {
		mSpeakers = pSpeakers;
	}
	public LeapHrefModel getParent() {
		return mParent;
	}
	public void setParent(LeapHrefModel pParent) {
		mParent = pParent;
	}
}
