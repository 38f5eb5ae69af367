/*
 * Looks up a constant by its exact name and returns Unknown, whose int value is 0, when valueOf
 * rejects the name.
 */
package com.dradalor.uicomponents.enums;

public enum IntegrationNameToIconEnum {
	Unknown(0);
	int mDrawableResource;

	IntegrationNameToIconEnum(int id){
		mDrawableResource = id;
	}

	public static IntegrationNameToIconEnum safeValueOf(String value) {
		IntegrationNameToIconEnum intie;
		try {
			intie = valueOf(value);
		} catch (IllegalArgumentException e) {
			intie = Unknown;
		}
		return intie;
	}

	public int getValue() {
		return mDrawableResource;
	}
}
