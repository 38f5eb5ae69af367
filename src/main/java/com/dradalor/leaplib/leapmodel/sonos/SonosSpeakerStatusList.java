/*
 * Named list type that keeps the speaker-status element type when binding JSON arrays.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import java.util.ArrayList;

public class SonosSpeakerStatusList extends ArrayList<SonosSpeakerStatusModel> {
	private static final long serialVersionUID = 1556817769445209430L;
}
