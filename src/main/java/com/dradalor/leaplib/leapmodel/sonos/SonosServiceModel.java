/*
 * Extends the base service model with one extra nested object, read from the "SonosProperties"
 * key; the other fields are inherited from LeapBaseServiceModel.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dradalor.leaplib.leapmodel.LeapBaseServiceModel;

@SuppressWarnings("unused")
public class SonosServiceModel extends LeapBaseServiceModel {
	@JsonProperty("SonosProperties")
	private SonosPropertiesModel mSonosProperties;


	public SonosPropertiesModel getSonosProperties() {
		return mSonosProperties;
	}
	public void setSonosProperties(SonosPropertiesModel pSonosProperties) {
		mSonosProperties = pSonosProperties;
	}
}
