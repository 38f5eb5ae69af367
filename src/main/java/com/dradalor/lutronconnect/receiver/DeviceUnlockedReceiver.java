/*
 * On unlock, records in the analytics profile whether a widget is added and, if one is, keeps its
 * data current. When the system is loaded and Telnet is already connected, it only refreshes the
 * widget. Otherwise it holds the broadcast open with goAsync and, on a new thread, reports the
 * app's foreground state to TelnetManager before reconnecting.
 */
package com.dradalor.lutronconnect.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.enums.AnalyticsStateEnum;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;

/**
 * This receiver is listening for the ACTION_USER_PRESENT intent.  This intent
 * will be given once a device has been unlocked.
 */
public class DeviceUnlockedReceiver extends BaseReceiver {

	private static final String TAG = DeviceUnlockedReceiver.class
			.getSimpleName();

	@Override
	public void onBroadcastReceive(final Context context, Intent intent) {

		if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			AppLog.d(TAG, "Device unlocked broadcast received");

            if(GeneralHelper.isWidgetAdded(context)) {

                DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_widget_enabled),
                        context.getString(AnalyticsStateEnum.TRUE.getStateValue()));

                // With no system loaded, neither a widget update nor a reconnect is attempted;
                // only the analytics attribute is set.
                if (SystemManager.getInstance().isLoaded()) {
                    if(TelnetManager.getInstance().isConnected()) {
                        AppLog.d(TAG, "Already connected, updating widget");
                        AppNotificationManager.updateWidgetIfNeeded(context);
                    } else {

                        // goAsync keeps the broadcast pending after onBroadcastReceive returns, so
                        // the background thread must call finish on it.
                        final BroadcastReceiver.PendingResult result = goAsync();
                        // Foreground state is read on the receiving thread before the new thread
                        // starts, and the runnable captures that value.
                        final boolean isAppForeground = GeneralHelper.isAppForeground(context.getApplicationContext());

						new Thread(new Runnable() {
							@Override
							public void run() {
                                if (isAppForeground) {
                                    TelnetManager.getInstance().onAppStateRunning();
                                } else {
                                    TelnetManager.getInstance().onAppStateNotRunning();
                                }

								// The pending broadcast is released after the state report but
								// before reconnectTelnet, so the reconnect runs after the
								// broadcast has finished.
								result.finish();
                                AppLog.d(TAG, "Not connected, trying to reconnect");
								TelnetManager.getInstance().reconnectTelnet();
							}
						}).start();
					}
				}
            }
            else {
                DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_widget_enabled),
                        context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
            }
        }
    }
}
