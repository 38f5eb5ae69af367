package com.draradex.locationengine.apklib;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.draradex.locationengine.apklib.helper.NotificationUtils;

import java.util.List;

/**
 * LocationEngine heartbeat service.<br/>
 * This service accepts two actions, heartbeat and shutdown.<br/>
 * The heartbeat is forwarded to the LocationEngine service.<br/>
 * The shutdown waits until the LocationEngine service and this service run in the foreground,
 * or until one minute has passed, and then stops this service.<br/>
 *
 */
public class LocationEngineHeartbeatService extends Service
{
	/**
	 * Return an interface for communicating with this service, or null indicating that communication is not supported.
	 * @param intent Intent used to bind to this service.
	 * @return Null; binding is not supported.
	 */
	@Override
	public IBinder onBind(
		final Intent intent)
	{
		// no binding supported
		return null;
	}

	/**
	 * Called by the system every time a client explicitly starts the service.
	 * @param intent Intent used to start the service.
	 * @param flags Additional data about the request.
	 * @param startId Unique ID for the request to start.
	 * @return How the current service instance will be treated by the system.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(
		final Intent intent,
		final int flags,
		final int startId)
	{
		// Declared up front because the intent may be null on a restart.
		String action;

		// enter foreground
		if (Build.VERSION.SDK_INT >= 26)
		{
			// On API 26+ a service started with startForegroundService must call startForeground
			// promptly, so this runs before the action is handled.
			final PendingIntent pi = PendingIntent.getService(this, 123797696, new Intent(this, LocationEngineService.class), PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = NotificationUtils.buildNotification(LocationEngineHeartbeatService.class.getSimpleName(), this, pi);
			if (null != notification)
				startForeground(1934339, notification);
		}

		// get state
		action = intent != null? intent.getAction() : null;

		// heartbeat?
		if ("heartbeat".equals(action))
		{
			// ensure location engine service is started
			final Intent engineIntent = new Intent(this, LocationEngineService.class);

			// The engine service answers a heartbeat by sending this service a shutdown action.
			engineIntent.setAction("heartbeat");
			ContextCompat.startForegroundService(this, engineIntent);
		}
		// shutdown?
		else if ("shutdown".equals(action))
		{
			// poll the running services until this service can stop
			final ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			// Class names are compared against the running services to find both services of this
			// package.
			final String enginServiceName = LocationEngineService.class.getName();
			final String heartbeatServiceName = LocationEngineHeartbeatService.class.getName();
			final String packageName = getPackageName();
			final long startTime = System.currentTimeMillis();
			// Polling runs on its own thread so the main thread is not blocked; the start time in
			// the name keeps it unique.
			final HandlerThread handlerThread = new HandlerThread("LocationEngineHeartbeatServiceShutdownThread" + startTime);

			// start handler thread
			handlerThread.start();

			// create handler
			final Handler handler = new Handler(handlerThread.getLooper())
			{
				// evaluate the foreground state of the LocationEngine services
				@Override
				public final void handleMessage(final Message message)
				{
					boolean shutdown = false;
					// A null list is treated the same as one with no running services.
					final List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(Integer.MAX_VALUE);
					final int size = list != null? list.size() : 0;
					int[] engineFlag = null;
					int[] heartbeatFlag = null;

					// services running?
					if (size > 0)
					{
						// loop through services
						for (int i = 0; i < size; ++i)
						{
							// get service info
							final ActivityManager.RunningServiceInfo info = list.get(i);
							final ComponentName component = info.service;
							final String pkgName = component.getPackageName();

							// own package?
							if (packageName.equals(pkgName))
							{
								final String className = component.getClassName();

								// location engine service?
								if (enginServiceName.equals(className))
								{
									// get state
									engineFlag = new int[] { info.foreground? 1 : 0 };
								}
								// location engine heartbeat service?
								else if (heartbeatServiceName.equals(className))
								{
									// get state
									heartbeatFlag = new int[] { info.foreground? 1 : 0 };
								}

								// both detected?
								if (engineFlag != null && heartbeatFlag != null)
								{
									// if either service is not in foreground try shutdown later
									if (engineFlag[0] != 1 || heartbeatFlag[0] != 1)
									{
										// Leaves the loop with shutdown false, so the outer logic
										// retries a second later until the one-minute limit.
										break;
									}

									// exit foreground
									stopForeground(true);

									// shutdown
									shutdown = true;
									// Both services are in the foreground, so this one leaves the
									// foreground and stops.
									break;
								}
							}
						} // next service
					}

					// shutdown?
					if (!shutdown)
					{
						// both not detected?
						if (engineFlag == null || heartbeatFlag == null)
						{
							// shutdown
							shutdown = true;
						}
						// both detected?
						else
						{
							// stop retrying after 1 minute
							if (System.currentTimeMillis() - startTime <= 60000L)
							{
								// resend message after 1 second
								sendEmptyMessageDelayed(0, 1000L);
							}
							// retry expired
							else
							{
								// exit foreground
								if (heartbeatFlag[0] == 1)
								{
									// Leaves the foreground only when this service is actually in
									// it.
									stopForeground(true);
								}

								// shutdown
								shutdown = true;
							}
						}
					}

					// shutdown?
					if (shutdown)
					{
						// stop handler thread
						handlerThread.quit();

						// stop this service
						stopSelf();
					}
				}
			};

			// send message
			handler.sendEmptyMessage(0);
		}

		// don't restart if killed
		return Service.START_NOT_STICKY;
	}
}
