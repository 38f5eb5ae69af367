/*
 * Runs after a device boot, an app update or any other action delivered here, and registers the
 * saved geofence for the default system. It first logs which action arrived and records whether it
 * was an app update, then gets the default system from SystemManager and stops if none is loaded
 * or it is null. On an update it also has the app guide process tips. The stored SystemGeofence is
 * then loaded and, if it is valid, an AddGeofenceCallable runs on a background executor. When that
 * task completes, a notification is posted if battery optimization puts geofencing at risk.
 */
package com.dradalor.lutronconnect.receiver;

import android.content.Context;
import android.content.Intent;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.GeofencingBatteryOptimizationWhiteListInfoActivity;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.LocationUtils;
import com.dradalor.lutronconnect.common.callable.AddGeofenceCallable;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.lutronconnect.recommendation.AppGuideManager;
import com.dradalor.taskframework.TaskComposer;

public class DeviceBootAndInstallUpdateCompleteReceiver extends BaseReceiver {

	private static final String TAG = DeviceBootAndInstallUpdateCompleteReceiver.class
	        .getSimpleName();

	@Override
	public void onBroadcastReceive(final Context context, Intent intent) {
		AppLog.i(TAG, "onBroadcastReceive called");
		// Only ACTION_MY_PACKAGE_REPLACED sets this flag; a boot, a null action or any other
		// action still runs the geofence steps below but skips tip handling.
		boolean isInstallUpdate = false;

		// Null is checked first so the equals calls below never run on a null action; a missing
		// action is only logged and processing continues.
		if(null == intent.getAction()) {
			AppLog.e(TAG, "Intent had no action associated with it");
		} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			AppLog.i(TAG, "Device Rebooted");
		} else if(intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
			AppLog.i(TAG, "App updated");
			isInstallUpdate = true;
		} else {
			AppLog.i(TAG, "Received Action: " + intent.getAction());
		}

        ProcessorSystem defaultSystem;
        try {
            defaultSystem = SystemManager.getInstance().getDefaultSystem();
        } catch (SystemNotLoadedException e) {
            AppLog.d(TAG, "No default system loaded. Skipping loading of system geofence.");
            return;
        }

        if (defaultSystem != null) {
            if(isInstallUpdate){
                // Tips are handled with the current wall-clock time, and only after an update when
                // a default system exists.
                AppGuideManager.getInstance().handleTips(System.currentTimeMillis());
            }
            SystemGeofence systemGeofence = SystemGeofence.load();

            // A null result means there is no stored geofence configuration, so nothing is
            // registered.
            if (systemGeofence == null) {
                AppLog.d(TAG, "Unable to load geofence configuration for system "
                        + defaultSystem.getID());
                return;
            }

            if (LocationUtils.isGeofenceValid(systemGeofence)){
                AppLog.d(TAG, "Adding Geofence Task");
                // The listener runs after the geofence task finishes, on
                // TaskComposer.BACKGROUND_EXECUTOR; whether to notify is decided by the doze check
                // inside it.
                new TaskComposer(new AddGeofenceCallable(context, systemGeofence))
                        .execute((result, allResultsAreExceptions) -> {
                                    if (AndroidGeneralHelper.isDeviceAtRiskFromDoze(context)) {
                                        // The title comes from inserting the blocked-by-doze title
                                        // and the tap-to-resolve text into the string_with_hyphen
                                        // format resource.
                                        String failureTitle = String.format(
                                                context.getString(R.string.string_with_hyphen),
                                                context.getString(R.string.notification_title_geofencing_blocked_by_doze),
                                                context.getString(R.string.tap_to_resolve)
                                        );
                                        String failureSummary = context.getString(R.string.notification_message_battery_optimizations_will_prevent_connecting);

                                        Intent geofenceFailureIntent =
                                                new Intent(context, GeofencingBatteryOptimizationWhiteListInfoActivity.class);
                                        // The from_notification flag marks this launch of the
                                        // whitelist info activity as coming from the notification.
                                        geofenceFailureIntent.putExtra(
                                                "from_notification",
                                                true
                                        );
                                        // The same failureSummary string fills two of the text
                                        // arguments, and the intent built above is passed along
                                        // with them.
                                        AppNotificationManager.expandedNotification(
                                                failureTitle,
                                                failureSummary,
                                                failureSummary,
                                                -2,
                                                true,
                                                context,
                                                geofenceFailureIntent
                                        );
                                    }
                        }, TaskComposer.BACKGROUND_EXECUTOR);
            } else {
                // A geofence that LocationUtils judges invalid is left unregistered.
                AppLog.d(TAG, "Didn't think the geofence needed to be saved.");
            }
        } else {
            AppLog.d(TAG, "Skipping loading system geofence due to invalid default system.");
        }

    }

}
