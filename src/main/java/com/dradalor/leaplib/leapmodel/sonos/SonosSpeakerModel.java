/*
 * Represents one speaker with its href, name, parent href and a speaker type kept as raw text.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapHrefModel;
import com.dradalor.leaplib.leapmodel.sonos.sonosenums.SonosSpeakerTypeEnum;

@SuppressWarnings("unused")
public class SonosSpeakerModel {
	@JsonProperty("href")
	private String mHref;

	@JsonProperty("Parent")
	private LeapHrefModel mParent;

	@JsonProperty("Name")
	private String mName;

	/**
	 * Has no setter, so only JSON binding fills it; the getter converts it on every call.
	 */
	@JsonProperty("SpeakerType")
	private String mSpeakerType;


	public String getHref() {
		return mHref;
	}
	public void setHref(String pHref) {
		mHref = pHref;
	}
	public String getParent() {
		return mParent == null ? null : mParent.getHref();
	}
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
	/**
	 * Maps the stored string through SonosSpeakerTypeEnum.getEnum on each call rather than caching
	 * the result.
	 */
	public SonosSpeakerTypeEnum getSpeakerType() {
		return SonosSpeakerTypeEnum.getEnum(mSpeakerType);
	}
}
