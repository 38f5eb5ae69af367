/*
 * Represents one favorite with its href, name and parent, and exposes the parent only as an href
 * string.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

@SuppressWarnings("unused")
public class SonosFavoriteModel {
	@JsonProperty("href")
	private String mHref;

	@JsonProperty("Parent")
	private LeapHrefModel mParent;

	@JsonProperty("Name")
	private String mName;


	public String getHref() {
		return mHref;
	}
	public void setHref(String pHref) {
		mHref = pHref;
	}
	/**
	 * Returns null, not an empty string, when no parent object is held.
	 */
	public String getParent() {
		return mParent == null ? null : mParent.getHref();
	}
	/**
	 * Builds the nested parent on the first call; later calls overwrite its href.
	 */
	public void setParent(String pParentHref) {
		if(mParent == null) {
			mParent = new LeapHrefModel();
		}
		mParent.setHref(pParentHref);
	}
	public String getName() {
		return mName;
	}
	public void setName(String pName) {
		mName = pName;
	}
}
