/*
 * Named list type that keeps the speaker element type when binding JSON arrays.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import java.util.ArrayList;

public class SonosSpeakerList extends ArrayList<SonosSpeakerModel> {
	private static final long serialVersionUID = 6335712391550075192L;
}
