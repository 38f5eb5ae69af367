/*
 * Represents one assignment that links a parent to an assignable resource, each held as a nested
 * href object.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;

@SuppressWarnings("unused")
public class SonosAssignmentModel {
	@JsonProperty("href")
	private String mHref;

	@JsonProperty("Parent")
	private LeapHrefModel mParent;

	@JsonProperty("AssignableResource")
	private LeapHrefModel mAssignableResource;


	public String getHref() {
		return mHref;
	}
	public void setHref(String pHref) {
		mHref = pHref;
	}
	/**
	 * Unwraps the nested href and returns null when no resource object exists yet.
	 */
	public String getAssignableResource() {
		return mAssignableResource == null ? null : mAssignableResource.getHref();
	}
	/**
	 * Creates the wrapper on the first call and afterwards rewrites its href in place, so the same
	 * object is reused.
	 */
	public void setAssignableResource(String pAssignableResource) {
		if(mAssignableResource == null) {
			mAssignableResource = new LeapHrefModel();
		}
		mAssignableResource.setHref(pAssignableResource);
	}
	public LeapHrefModel getParent() {
		return mParent;
	}
	public void setParent(LeapHrefModel pParent) {
		mParent = pParent;
	}
}
