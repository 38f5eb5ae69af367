package com.draradex.locationengine.util;

import com.draradex.geo.TileMath;
import com.draradex.locationengine.core.location.LocationFix;

/**
 * Location utility methods;
 */
public final class LocationUtil
{
	/**
	 * Compare two location points to determine if they represent a different location.
	 * @param l1 The first location to compare.
	 * @param l2 The second location to compare.
	 * @return True if the locations are different; otherwise, false.
	 */
	public static boolean isDifferentLocation(final LocationFix l1,
		final LocationFix l2)
	{
		// Starts as "same" when both are null or both are non-null; exactly one null counts as
		// different.
		boolean same = l1 == null && l2 == null || l1 != null && l2 != null;

		// compare values?
		if (same && l1 != null && l2 != null)
		{
			// Exact double comparison, so any change in provider, coordinates or accuracy makes the
			// fixes different.
			same = l1.provider == l2.provider &&
				   l1.latitude == l2.latitude &&
				   l1.longitude == l2.longitude &&
				   l1.accuracy == l2.accuracy;
		}

		// different if not same
		return !same;
	}

	/**
	 * Compare two location points to determine if they represent a significant move.
	 * @param l1 The first location to compare.
	 * @param l2 The second location to compare.
	 * @param mr Motion update rate (milliseconds).
	 * @return True if the locations represent a significant move; otherwise, false.
	 */
	public static boolean isSignificantMove(final LocationFix l1,
		final LocationFix l2,
		final long mr)
	{
		boolean significant = false;

		// evaluate if there is a new position
		if (isDifferentLocation(l1, l2))
		{
			// Only reached when the fixes differ; dt is measured from l1 to l2, so a null fix here
			// would throw.
			final long dt = l2.time - l1.time;

			// evaluate if there is positive elapsed time
			if (dt > 0)
			{
				// rapid updates?
				if (dt < mr)
				{
					// calculate distance as the square of the range
					double dr2 = TileMath.distanceMeters(l2.latitude, l2.longitude, l1.latitude, l1.longitude);
					// Squared so it can be compared against the combined variance without taking a
					// square root.
					dr2 *= dr2;

					// calculate variance
					final double var = l2.accuracy * l2.accuracy + l1.accuracy * l1.accuracy;

					// normalize distance as the square of the range
					final double dr = var > 0 ? dr2 / var : dr2;

					// rapid and an insignificant move
					if (dr < 1)
					{
						// Within the update rate the move counts only if the distance reaches the
						// combined accuracy; e.g. accuracies 3 and 4 give variance 25, so a move
						// under 5 m is ignored.
						return false;
					}
				}

				// Updates spaced at least mr apart are significant whatever the distance moved;
				// zero or negative dt never is.
				significant = true;
			}
		}

		// significant?
		return significant;
	}

	/**
	 * Compare two location points to determine if they represent a different position.
	 * @param l1 The first location to compare.
	 * @param l2 The second location to compare.
	 * @return True if the positions are different; otherwise, false.
	 */
	public static boolean isDifferentPosition(final LocationFix l1,
		final LocationFix l2)
	{
		// Same null rule as isDifferentLocation, but only latitude and longitude are compared.
		boolean same = l1 == null && l2 == null || l1 != null && l2 != null;

		// compare position?
		if (same && l1 != null && l2 != null)
		{
			// compare position
			same = l1.latitude == l2.latitude &&
				   l1.longitude == l2.longitude;
		}

		// different if not same
		return !same;
	}
}
