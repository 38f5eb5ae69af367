/*
 * Holds the Sonos settings of a service: which household is the favorite, plus href references to
 * all households.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

import java.util.List;

@SuppressWarnings("unused")
public class SonosPropertiesModel {
	@JsonProperty("FavoriteHousehold")
	private LeapHrefModel mFavoriteHousehold;

	@JsonProperty("Households")
	private List<LeapHrefModel> mHouseholds;


	/**
	 * Unlike the other href getters here, this one returns an empty string instead of null when no
	 * favorite household is held.
	 */
	public String getFavoriteHousehold() {
        return mFavoriteHousehold != null ? mFavoriteHousehold.getHref() : "";
	}
	public void setFavoriteHousehold(String pFavoriteHousehold) {
		if(mFavoriteHousehold == null) {
			mFavoriteHousehold = new LeapHrefModel();
		}
		mFavoriteHousehold.setHref(pFavoriteHousehold);
	}
	public List<LeapHrefModel> getHouseholds() {
		return mHouseholds;
	}
	public void setHouseholds(List<LeapHrefModel> pHouseholds) {
		mHouseholds = pHouseholds;
	}
}
