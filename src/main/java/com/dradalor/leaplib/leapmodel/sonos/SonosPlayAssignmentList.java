/*
 * Named list type that keeps the play-assignment element type when binding JSON arrays.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import java.util.ArrayList;

public class SonosPlayAssignmentList extends ArrayList<SonosPlayAssignmentModel> {
	private static final long serialVersionUID = 4973376022348515981L;
}
