/*
 * Represents one household as its href plus two lists of href references, one for favorites and
 * one for speakers.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

import java.util.List;

@SuppressWarnings("unused")
public class SonosHouseholdModel {
	@JsonProperty("href")
	private String mHref;

	@JsonProperty("Favorites")
	private List<LeapHrefModel> mFavorites;

	@JsonProperty("Speakers")
	private List<LeapHrefModel> mSpeakers;


	public String getHref() {
		return mHref;
	}
	public void setHref(String pHref) {
		mHref = pHref;
	}
	public List<LeapHrefModel> getFavorites() {
		return mFavorites;
	}
	public void setFavorites(List<LeapHrefModel> pFavorites) {
		mFavorites = pFavorites;
	}
	public List<LeapHrefModel> getSpeakers() {
		return mSpeakers;
	}
	public void setSpeakers(List<LeapHrefModel> pSpeakers) {
		mSpeakers = pSpeakers;
	}
}
