/*
 * Holds a temperature in the single unit given to the constructor and offers static conversions
 * between Fahrenheit and Celsius. The stored value is never converted, so the field for the other
 * unit keeps its default 0.0.
 */
package com.dradalor.thermostat.model;

public class Temperature {
	public enum TempUnit {
		C, F
	}

	private double mTempInF;
	private double mTempInC;

	public double getInUnit(TempUnit unit) {
		switch (unit) {
		case C:
			return mTempInC;
		case F:
			return mTempInF;
		default:
			return -1;
		}
	}

	// ***********************************************************
	// Constructors
	// ***********************************************************

	public Temperature(TempUnit unit, double value) {
		switch (unit) {
		case C:
			mTempInC = value;
			break;
		case F:
			mTempInF = value;
			break;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (o == this) {
			return true;
		}

		if (!(o instanceof Temperature)) {
			return false;
		}

		Temperature temp = (Temperature) o;
		return (mTempInC == temp.mTempInC) && (mTempInF == temp.mTempInF);
	}

	// ***********************************************************
	// Utility functions
	// ***********************************************************

	public static double convertFtoC(double tempInF, boolean roundToNearestHalf) {
		// Example: 72 F gives 40 * 5 / 9 = 22.22; doubled, 44.44 rounds to 44, and halved that is
		// 22.0.
		double temp = ((tempInF - 32) * 5) / 9;
		return roundToNearestHalf ? (double) (Math.round(temp * 2)) / 2 : temp;
	}

	public static double convertCtoF(double tempInC, boolean roundToInt) {
		double temp = ((tempInC * 9) / 5) + 32;
		// Example: 22 C gives 39.6 + 32 = 71.6, which rounds to 72.
		return roundToInt ? Math.round(temp) : temp;
	}

	public static double roundTempUpToNearestHalfDegree(double tempToRoundUp) {
		// Inputs under 0.5, negatives included, clamp to 0.5; otherwise 1.2 doubles to 2.4, ceils
		// to 3 and halves to 1.5.
		double tempUp = (tempToRoundUp < 0.5) ? 0.5 : Math.ceil(tempToRoundUp * 2) / 2;
		return tempUp;
	}

	public static double getHeatCoolDeltaInC(double heatCoolDeltaInF) {
		// A difference carries no 32-degree offset, so only the 5/9 scale applies: a 3 F delta
		// becomes about 1.67 C.
		double heatCoolDeltaInC = heatCoolDeltaInF * (5.0 / 9.0);
		return heatCoolDeltaInC;
	}

}
