/*
 * Named list type that keeps the favorite element type when binding JSON arrays.
 */
package com.dradalor.leaplib.leapmodel.sonos;

import java.util.ArrayList;

public class SonosFavoriteList extends ArrayList<SonosFavoriteModel> {
	private static final long serialVersionUID = 2714483986819451927L;
}
