package com.dradalor.leaplib.requestcreator.voicealias;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;

/**
 * Helper class for Read request for resourceType VoiceServiceConfiguration
 */
public class VoiceServiceConfigurationRequestCreator extends BaseRequestCreator {

	/* Create GET request body for href
	 * {id}/VoiceServiceConfiguration
	 */
	public static LeapRequestResponseModel getReadRequest(String configHref) {
		// The href is passed through unchanged, so callers supply the full configuration path.
		return getBaseReadRequest(configHref);
	}
}
