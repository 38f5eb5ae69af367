package com.dradalor.leaplib.leapmodel;

import java.util.ArrayList;

/**
 * Named subclass so Jackson can resolve the element type of the list without a type reference.
 */
public class LeapLookupResultsList extends ArrayList<LeapLookupResultsModel> 
{
	/**
	 * Default generated serial version UID
	 */
	private static final long serialVersionUID = 261829312258772887L;
}
