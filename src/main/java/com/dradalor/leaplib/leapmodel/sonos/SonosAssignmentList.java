/*
 * Named list type that keeps its assignment element type for JSON array binding.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import java.util.ArrayList;

public class SonosAssignmentList extends ArrayList<SonosAssignmentModel> {
	private static final long serialVersionUID = 7756455213411825391L;
}
