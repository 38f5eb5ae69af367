package com.dradalor.leaplib.requestcreator.voicealias.alexa;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.voicealias.alexa.AlexaResourceModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;

import java.io.IOException;

/**
 * Helper class for Create request for resourceType 'AssociatedResource' for given VoiceServiceConfiguration
 */
public class AssociatedResourceDefinitionRequestCreator extends BaseRequestCreator {

	/* Create POST request body for href
	 * {id}/VoiceServiceConfiguration/associatedalias
	 */
	public static LeapRequestResponseModel getCreateRequest(String configHref, AlexaResourceModel alexaResourceModel) throws IOException {
		// Appends "/associatedalias" directly, so configHref must not end with a slash or the path
		// gets a double slash.
		return getBaseCreateRequest(configHref+"/associatedalias","AssociatedResource",alexaResourceModel);
	}
}
