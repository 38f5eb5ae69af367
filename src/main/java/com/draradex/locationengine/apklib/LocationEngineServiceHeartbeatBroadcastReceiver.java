package com.draradex.locationengine.apklib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * <em>LocationEngine</em> heartbeat receiver.<br/>
 * <br/>
 * Starts the <em>LocationEngineService</em>, flagged as restarted after the process was killed,
 * at most once every 5 minutes.
 */
public class LocationEngineServiceHeartbeatBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Called when the broadcast is received.
	 * @param context The context this receiver is running in.
	 * @param intent The Intent being received.
	 */
	@Override
	public void onReceive(final Context context,
		final Intent intent)
	{
		// lastHeartbeatTime is static, so the throttle holds only while the process lives; it
		// starts at zero, so the first broadcast after class load starts the service.
		final long time = System.currentTimeMillis();

		// process heartbeat 5 minutes?
		if (5L * 60L * 1000L <= time - lastHeartbeatTime)
		{
			// set processKilled flag
			final Intent service = new Intent(context, LocationEngineService.class);

			// Flags the start as a restart after the process was killed; the service stores it as
			// processKilled 1.
			service.putExtra("processKilled", true);
			ContextCompat.startForegroundService(context, service);
			// Updated only when a start is sent, so skipped broadcasts do not extend the wait.
			lastHeartbeatTime = time;
		}
	}

	/**
	 * System time of last heartbeat.
	 */
	static long lastHeartbeatTime = 0L;
}
