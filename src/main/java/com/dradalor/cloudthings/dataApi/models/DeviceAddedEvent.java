/*
 * Holds three untyped parts of a device-added event: installer, device and application info. Each
 * stays null until set and is written under the capitalised JSON name on its annotation.
 */
package com.dradalor.cloudthings.dataApi.models;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceAddedEvent {
	/**
	 * Typed as Object, so the JSON shape of each part depends entirely on what the caller stores.
	 */
	@JsonProperty("InstallerInfo")
	private Object installerInfo = null;

	@JsonProperty("DeviceInfo")
	private Object deviceInfo = null;

	@JsonProperty("ApplicationInfo")
	private Object applicationInfo = null;

	/**
	 * Get installerInfo
	 * 
	 * @return installerInfo
	 */
	public Object getInstallerInfo() {
		return installerInfo;
	}

	public void setInstallerInfo(Object installerInfo) {
		this.installerInfo = installerInfo;
	}

	/**
	 * Get deviceInfo
	 * 
	 * @return deviceInfo
	 */
	public Object getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(Object deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	/**
	 * Get applicationInfo
	 * 
	 * @return applicationInfo
	 */
	public Object getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(Object applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

}
