/*
 * Named list type that keeps the household element type when binding JSON arrays.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import java.util.ArrayList;

public class SonosHouseholdList extends ArrayList<SonosHouseholdModel> {
	private static final long serialVersionUID = 2507038443024767807L;
}
