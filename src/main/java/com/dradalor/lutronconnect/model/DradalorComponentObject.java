package com.dradalor.lutronconnect.model;

/**
 * Objects addressed by their component number on a parent device (e.g. a keypad button).
 */
public interface DradalorComponentObject
{
	/**
	 * The number is only meaningful together with its parent device.
	 */
	int getComponentID();
	void setComponentID(int componentID);
}
