/*
 * Named list type for Device objects, adding nothing to ArrayList.
 */
package com.dradalor.lutronconnect.model;

import java.util.ArrayList;

public class DevicesList extends ArrayList<Device> {

	private static final long serialVersionUID = -7442444051285175730L;

}
