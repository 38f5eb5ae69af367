package com.draradex.locationengine.util;

import java.util.concurrent.TimeUnit;

/**
 * Time utility methods.
 */
public final class TimeUtil
{
	/**
	 * Convert the given event time (nanoseconds) to wall-clock time.
	 * @param et Event time (nanoseconds).
	 * @return The event time (milliseconds) converted to wall-clock time.
	 */
	public static long toWallClockMillis(final long et)
	{
		// treat time as based on elapsed nanoseconds
		long time = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(et - System.nanoTime(), TimeUnit.NANOSECONDS);

		// time more than 1 year off?
		if (Math.abs(System.currentTimeMillis() - time) > 31536000000L)
		{
			// convert nanoseconds
			time = TimeUnit.MILLISECONDS.convert(et, TimeUnit.NANOSECONDS);
		}

		// time more than 20 seconds off?
		if (Math.abs(System.currentTimeMillis() - time) > 20000)
		{
			// use current time
			time = System.currentTimeMillis();
		}

		// event time
		return time;
	}

	/**
	 * Compute exponentially decayed value.
	 * @param value Value to be decayed.
	 * @param rate Decay rate.
	 * @param periods Number of decay periods.
	 * @return Decayed value.
	 */
	public static long decay(
		final long value,
		final double rate,
		final int periods)
	{
		// Rounds toward zero; e.g. value 1000, rate 0.1 and 2 periods gives 1000 * 0.81 = 810.
		return (long)(value * Math.pow(1 - rate, periods));
	}
}
