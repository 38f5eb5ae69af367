/*
 * Describes one device by serial number, type, model number, system type, bridge serial number and
 * country, each mapped to a capitalised JSON key. Every field starts null. The system type is a
 * nested enum that Jackson writes as its string value through toString and reads back through
 * fromValue. For unrecognised text, fromValue returns null instead of a constant.
 */
package com.dradalor.cloudthings.dataApi.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

public class DeviceDescription {
	@JsonProperty("DeviceSerialNumber")
	private String deviceSerialNumber = null;

	@JsonProperty("DeviceType")
	private String deviceType = null;

	@JsonProperty("ModelNumber")
	private String modelNumber = null;

	@JsonProperty("SystemType")
	private SystemTypeEnum systemType = null;

	@JsonProperty("BridgeSerialNumber")
	private String bridgeSerialNumber = null;

	@JsonProperty("Country")
	private String country = null;

	/**
	 * Get deviceSerialNumber
	 * 
	 * @return deviceSerialNumber
	 */
	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	/**
	 * Get deviceType
	 * 
	 * @return deviceType
	 */
	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * Get modelNumber
	 * 
	 * @return modelNumber
	 */
	public String getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(String modelNumber) {
		this.modelNumber = modelNumber;
	}

	/**
	 * Gets or Sets systemType
	 */

	public enum SystemTypeEnum {
		/**
		 * Each constant's string value equals its own name, e.g. CASETAPRO carries "CASETAPRO".
		 */
		CASETA("CASETA"), CASETAPRO("CASETAPRO"), RA2SELECT("RA2SELECT"),
		CONNECT("CONNECT");

		private String value;

		SystemTypeEnum(String value) {
			this.value = value;
		}

		@Override
		@JsonValue
		public String toString() {
			return String.valueOf(value);
		}

		@JsonCreator
		public static SystemTypeEnum fromValue(String text) {
			// Scans all four constants for an exact, case-sensitive match: "CASETA" matches,
			// "caseta" does not.
			for (SystemTypeEnum b : SystemTypeEnum.values()) {
				if (String.valueOf(b.value).equals(text)) {
					return b;
				}
			}
			// Null or unrecognised text ends here, so a deserialized systemType can be null.
			return null;
		}
	}

	/**
	 * Get systemType
	 * 
	 * @return systemType
	 */
	public SystemTypeEnum getSystemType() {
		return systemType;
	}

	public void setSystemType(SystemTypeEnum systemType) {
		this.systemType = systemType;
	}

	/**
	 * Get bridgeSerialNumber
	 * 
	 * @return bridgeSerialNumber
	 */
	public String getBridgeSerialNumber() {
		return bridgeSerialNumber;
	}

	public void setBridgeSerialNumber(String bridgeSerialNumber) {
		this.bridgeSerialNumber = bridgeSerialNumber;
	}

	/**
	 * Get country
	 * 
	 * @return country
	 */
	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
