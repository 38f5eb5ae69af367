package com.draradex.locationengine.util;

/**
 * Range utility methods.
 */
public final class RangeUtil
{
	/**
	 * Calculate the range of values in a given array.
	 * @param values Values.
	 * @param n Number of values in array.
	 * @return The range of values in the given array.
	 */
	public static double range(final double[] values,
		final int n)
	{
		// Fewer than two values give a range of zero, so n of 0 or 1 never reads the array.
		double min;
		double max;

		if (n > 1)
		{
			min = values[0];
			max = values[0];

			// n must not exceed values.length; entries past n are ignored.
			for (int i = 1; i < n; ++i)
			{
				min = Math.min(min, values[i]);
				max = Math.max(max, values[i]);
			}
		}
		else
		{
			min = 0;
			max = 0;
		}

		// range
		return max - min;
	}
}
