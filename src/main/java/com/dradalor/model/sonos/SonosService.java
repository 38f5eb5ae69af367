/*
 * A Sonos service holding its households plus one household singled out as the favorite household,
 * with system ID and type kept by ServiceBase. The list and household are stored as passed, so
 * null stays null and later changes to the caller's list show here.
 */
package com.dradalor.model.sonos;

import java.util.List;

public class SonosService extends ServiceBase {

	protected SonosHousehold mFavoriteHouseHold;
	protected List<SonosHousehold> mChildHouseHold;
	
	public SonosService(String id, String href, String systemID,
			String serviceType, SonosHousehold favoriteHouseHold,
			List<SonosHousehold> childHouseHold) {
		super(id, href, systemID, serviceType);
		mFavoriteHouseHold = favoriteHouseHold;
		mChildHouseHold = childHouseHold;
	}

	public SonosHousehold getFavoriteHouseHold() {
		return mFavoriteHouseHold;
	}

	public void setFavoriteHouseHold(SonosHousehold favoriteHouseHold) {
		mFavoriteHouseHold = favoriteHouseHold;
	}

	public List<SonosHousehold> getChildHouseHold() {
		return mChildHouseHold;
	}

	public void setChildHouseHold(List<SonosHousehold> childHouseHold) {
		mChildHouseHold = childHouseHold;
	}
	
}
