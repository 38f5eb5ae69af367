package com.dradalor.lutronconnect.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradalor.lutronconnect.common.utils.AssetManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Common app level variables
 */
public final class ApplicationCache implements ApplicationCacheKeys {
    /**
     * Lazy singleton with no synchronization; concurrent first calls may create two instances.
     */
    private static ApplicationCache mAppCache = null;
    /**
     * Static map reset by each constructor run, so a second instance would wipe entries.
     */
    private static Map<String, Object> mAppCacheMap;

    private ApplicationCache() {
        mAppCacheMap = new HashMap<>();
    }

    /**
     * Returns singleton
     *
     * @return ApplicationCache instance
     */
    public static ApplicationCache getInstance() {
        if (mAppCache == null) {
            mAppCache = new ApplicationCache();
        }

        return mAppCache;
    }

    public void put(String key, Object value) {
        // In-memory only; values are lost when the process dies.
        mAppCacheMap.put(key, value);
    }

    public Object get(String key) {
        return mAppCacheMap.get(key);
    }

    public void clear() {
        mAppCacheMap.clear();
    }

    public Object remove(String key) {
        return mAppCacheMap.remove(key);
    }

    /**
     * Retrieves the ssh_private_key_path from the Shared Preferences.
     *
     * @param context Either the application context or the activity context,
     *                depending on where this information will be used.
     * @return The path of the ssh private key file in device's internal storage.
     */
    public String getSshKeyPath(Context context) {
        return updateFilesAndGetPathStringFromPrefs(context, "ssh_private_key_path");
    }

    private String updateFilesAndGetPathStringFromPrefs(Context context, String key){
        SharedPreferences prefs = context.getSharedPreferences("com.dradalor.lutronhome.prefs",
                Context.MODE_PRIVATE);

        // -1 means the assets were never copied.
        int filesAppRev = prefs.getInt("copied_files_app_rev",
                -1);

        // copy the assets again unless they were copied for the current revision
        if (filesAppRev != 1) {
            // Runs before reading the key so the stored path points to copied files.
            AssetManager.getInstance().copyLocalConnectionAssets(context);
        }
        // Null if the key was never written.
        return prefs.getString(key, null);
    }

    /**
     * Retrieves the sftp_private_key_path from the Shared Preferences.
     *
     * @param context Either the application context or the activity context,
     *                depending on where this information will be used.
     * @return The path of the sftp private key file in device's internal storage.
     */
    public String getSftpPrivateKeyPath(Context context) {
        return updateFilesAndGetPathStringFromPrefs(context, "sftp_private_key_path");
    }

    /**
     * Retrieves the sftp_public_key_path from the Shared Preferences.
     *
     * @param context Either the application context or the activity context,
     *                depending on where this information will be used.
     * @return The path of the sftp public key file in device's internal storage.
     */
    public String getSftpPublicKeyPath(Context context) {
        return updateFilesAndGetPathStringFromPrefs(context, "sftp_public_key_path");
    }

    public void setBridgeUpdateRequired(boolean required) {
        put(BRIDGE_UPDATE_REQUIRED, required);
    }

    public boolean isBridgeUpdateRequired() {
        Boolean required = (Boolean) get(BRIDGE_UPDATE_REQUIRED);
        // Unset defaults to false.
        return required != null ? required : false;
    }

    public long getTimeFirstConnectedToAnySystem(Context context) {
        return context.getSharedPreferences("com.dradalor.lutronhome.prefs", Context.MODE_PRIVATE)
                .getLong(TIME_FIRST_CONNECTED_TO_ANY_SYSTEM, Long.MAX_VALUE);
    }

    public void setTimeFirstConnectedToAnySystem(Context context, long time) {
        context.getSharedPreferences("com.dradalor.lutronhome.prefs", Context.MODE_PRIVATE).edit()
                .putLong(TIME_FIRST_CONNECTED_TO_ANY_SYSTEM, time)
                .commit();
    }

    public int getTipReceivedByUserCount(Context context, String tipId) {
        return context.getSharedPreferences("com.dradalor.lutronhome.prefs", Context.MODE_PRIVATE)
                .getInt(TIP_RECEIVED_PREFIX + tipId, 0);
    }

    public void setTipReceivedByUserCount(Context context, String tipId, int count) {
        context.getSharedPreferences("com.dradalor.lutronhome.prefs", Context.MODE_PRIVATE).edit()
                .putInt(TIP_RECEIVED_PREFIX + tipId, count)
                .commit();
    }

    public int getTipShowCount(Context context, String tipId) {
        return context.getSharedPreferences("com.dradalor.lutronhome.prefs", Context.MODE_PRIVATE)
                .getInt(TIP_SHOW_COUNT_PREFIX + tipId, 0);
    }

    public void setTipShowCount(Context context, String tipId, int count) {
        context.getSharedPreferences("com.dradalor.lutronhome.prefs", Context.MODE_PRIVATE).edit()
                .putInt(TIP_SHOW_COUNT_PREFIX + tipId, count)
                .commit();
    }

    /**
     * Returns if user has already seen a warning about nest on the home screen
     *
     * @return true if user has clicked on dismiss which implies he has read the warning
     */
    public static boolean getUserHasSeenNestWarningOnHomeScreen(Context context) {
        return context.getSharedPreferences("com.dradalor.lutronhome.prefs", Context.MODE_PRIVATE)
                .getBoolean(SHARED_PREF_USER_CLICKED_ON_NEST_WARNING, false);
    }

    public static void setUserHasSeenNestWarningOnHomeScreen(Context context, boolean userHasSeen) {
        context.getSharedPreferences("com.dradalor.lutronhome.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean(SHARED_PREF_USER_CLICKED_ON_NEST_WARNING, userHasSeen)
                .commit();
    }
}
