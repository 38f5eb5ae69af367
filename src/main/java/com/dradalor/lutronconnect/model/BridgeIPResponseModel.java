/*
 * Jackson-bound response holding one string, read from and written to the JSON property
 * "IPAddress".
 */
package com.dradalor.lutronconnect.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BridgeIPResponseModel {

	@JsonProperty("IPAddress")
	private String mBridgeIPAddress;

	public String getBridgeIPAddress() {
		return mBridgeIPAddress;
	}

	public void setBridgeIPAddress(String bridgeIPAddress) {
		this.mBridgeIPAddress = bridgeIPAddress;
	}

}
