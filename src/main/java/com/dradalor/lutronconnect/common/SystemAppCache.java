/*
 * Keeps per-system values in a private SharedPreferences file named by the prefix plus a system
 * id. Reads and writes target the current default system, while deleteAllForSystem clears any
 * given id.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradalor.lutronconnect.manager.SystemManager;

/**
 * This class is used to store cached values for the current system.  These values
 * are partitioned by the current default system ID.
 */

public class SystemAppCache {
    private static final String SYSTEM_CACHE_NAME = "system-app-cache-";

    //Properties Keys
    private static final String KEY_UPDATE_AVAILABLE_ALERT_TIME = "update_available_alert_time";

    private SystemAppCache() {
    }

    /**
     * Throws IllegalStateException while the default system id is -1. That makes both accessors
     * below throw until a system is loaded.
     */
    static SharedPreferences getSystemCache(Context context) {
        int defaultSystemId = SystemManager.getInstance().getDefaultSystemId();
        if (defaultSystemId == -1) {
            throw new IllegalStateException("No system is loaded yet");
        }

        return context.getSharedPreferences(GeneralHelper.concatenateString(SYSTEM_CACHE_NAME, defaultSystemId), Context.MODE_PRIVATE);
    }

    /**
     * Uses systemId directly, not the default system. commit() writes synchronously.
     */
    public static void deleteAllForSystem(Context context, int systemId) {
        SharedPreferences prefs = context.getSharedPreferences(GeneralHelper.concatenateString(SYSTEM_CACHE_NAME, systemId), Context.MODE_PRIVATE);
        prefs.edit().clear().commit();
    }

    public static long getLastUpdateAvailableAlertTime(Context context) {
        // Returns 0 when no time has been stored for this system.
        return getSystemCache(context).getLong(KEY_UPDATE_AVAILABLE_ALERT_TIME, 0L);
    }

    public static void setLastUpdateAvailableAlertTime(Context context, long alertShownTime) {
        // commit() blocks until the value is written.
        getSystemCache(context).edit().putLong(KEY_UPDATE_AVAILABLE_ALERT_TIME, alertShownTime).commit();
    }
}
