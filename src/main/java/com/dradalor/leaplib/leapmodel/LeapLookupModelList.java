package com.dradalor.leaplib.leapmodel;

import java.util.ArrayList;

/**
 * Named subclass so Jackson can resolve the element type of the list without a type reference.
 */
public class LeapLookupModelList extends ArrayList<LeapLookupModel> 
{
	/**
	 * Default generated serial version UID
	 */
	private static final long serialVersionUID = -7312675915303850376L;
}
