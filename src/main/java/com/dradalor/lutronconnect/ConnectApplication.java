package com.dradalor.lutronconnect;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dradalor.geofencing.geofence.GeofencingConstants;
import com.dradalor.lutronconnect.common.ActivityStateListener;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.communication.cloudhvac.NetThermostatUpdateAdapter;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.receiver.DeviceUnlockedReceiver;
import com.dradalor.lutronconnect.receiver.GeofencingEventReceiver;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.model.NetThermostatService;

/**
 * The application: does the start-up the rest of the app relies on and gives static access to
 * the application context and to a few app-wide facts (form factor, client tag, usage data).
 * It also follows the started activities, so the bridge connection (TelnetManager) knows when
 * the app goes to the background and comes back.
 */
public class ConnectApplication extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Smallest screen width (dp) from which the tablet layouts are used.
     */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;
    /**
     * Smallest screen width (dp) from which the large tablet presentation (split settings,
     * popovers) is used.
     */
    private static final int LARGE_TABLET_SMALLEST_WIDTH_DP = 720;
    /**
     * This must be the same key that GUIHelper.setUsageDataOptOut writes, or the user's choice is
     * never read.
     */
    private static final String KEY_SEND_USAGE_DATA = "com.dradalor.lutronhome.send_usage_data";

    /**
     * Set at the start of onCreate. getContext and the static getters that use it throw
     * NullPointerException if they are called before then.
     */
    private static ConnectApplication sInstance;

    /**
     * Number of activities between onStart and onStop; 0 means the app is in the background.
     */
    private int mStartedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Logging is set up before the managers below, so their start-up can be logged.
        AppLog.init(this);
        // The session stack is rebuilt from the stores first; SystemManager then follows its
        // current session.
        SessionManager.getInstance().initialize(this);
        SystemManager.getInstance().initialize(this, SessionManager.getInstance());
        // Notification channels exist from API 26 on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppNotificationManager.createNotificationChannels(this);
        }
        // The geofencing service sends its events through the local broadcast manager only
        LocalBroadcastManager.getInstance(this).registerReceiver(new GeofencingEventReceiver(),
                new IntentFilter(GeofencingConstants.GEOFENCE_EVENT_INTENT_ACTION));
        // ACTION_USER_PRESENT reaches only receivers registered at run time (API 26+)
        registerReceiver(new DeviceUnlockedReceiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));
        // Registered in onCreate, before any activity starts, so mStartedActivities counts every
        // activity.
        registerActivityLifecycleCallbacks(this);
        // The thermostat clouds (Nest, Honeywell) report sign-ins and their thermostats' data to
        // the app through one adapter
        final NetThermostatUpdateAdapter thermostatUpdates = new NetThermostatUpdateAdapter(this);
        // The listeners are registered before start(), so updates that come right after start are
        // not missed.
        for (NetThermostatService service : NetThermostatManager.getInstance().getServices()) {
            service.registerAuthorizationListener(thermostatUpdates);
            service.registerThermostatUpdateListener(thermostatUpdates);
        }
        NetThermostatManager.getInstance().start(this);
    }

    /**
     * Valid only after onCreate has run.
     */
    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    /**
     * The smallest width does not change on rotation. 600 to 719 dp counts as a tablet but not a
     * large tablet, 720 dp and up counts as both, and below 600 dp counts as neither.
     */
    public static boolean isTablet() {
        return getSmallestScreenWidthDp() >= TABLET_SMALLEST_WIDTH_DP;
    }

    public static boolean isLargeTablet() {
        return getSmallestScreenWidthDp() >= LARGE_TABLET_SMALLEST_WIDTH_DP;
    }

    private static int getSmallestScreenWidthDp() {
        final Configuration configuration = getContext().getResources().getConfiguration();
        return configuration.smallestScreenWidthDp;
    }

    /**
     * The client tag sent with every request to the bridge: this device's ANDROID_ID, as the
     * pairing requests send it.
     */
    public static String getClientId() {
        // Read from the system on every call; it is not cached.
        return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @return true for a debuggable build
     */
    public static boolean isDevMode() {
        return (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * The user's usage data choice (GUIHelper.setUsageDataOptOut stores it); usage data is sent
     * unless the user opted out.
     */
    public static boolean sendUsageDataEnabled() {
        // The default is true, so a user who never made a choice sends usage data.
        return PreferenceManager.getDefaultSharedPreferences(getContext())
                .getBoolean(KEY_SEND_USAGE_DATA, true);
    }

    // region Foreground / background

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedActivities++;
        // Only the change from 0 to 1 counts as coming to the foreground, and only that first
        // activity is told.
        if (mStartedActivities == 1) {
            TelnetManager.getInstance().onAppStateRunning();
            if (activity instanceof ActivityStateListener) {
                ((ActivityStateListener) activity).activityIsNowInForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // On a configuration change the count reaches 0 here and the background step is skipped.
        // The new activity's start then takes it back to 1, so onAppStateRunning runs again with
        // no onAppStateNotRunning in between.
        mStartedActivities--;
        // A configuration change restarts the activity at once; the app stays in the foreground.
        if (mStartedActivities == 0 && !activity.isChangingConfigurations()) {
            if (activity instanceof ActivityStateListener) {
                final ActivityStateListener listener = (ActivityStateListener) activity;
                listener.activityIsNowInBackground();
                // The screen left last decides how long the bridge connection is kept
                TelnetManager.getInstance().onAppStateNotRunning(listener.getSecondsToWaitBeforeDisconnect());
            } else {
                TelnetManager.getInstance().onAppStateNotRunning();
            }
        }
    }

    /**
     * Only start and stop matter for the foreground count; the other callbacks are left empty.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    // endregion
}
