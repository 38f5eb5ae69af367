package com.dradalor.lutronconnect.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.common.SecurePreferencesWithKeystore;

/**
 * App-wide housekeeping.
 */
public final class AppHelper {

    private AppHelper() {
        //prevent instantiation
    }

    /**
     * Forgets the key and certificates kept for the bridge with the given MAC address (the app's
     * certificate, the bridge's certificate and the app's private key for that bridge), so that it
     * has to be paired again.
     */
    public static void clearCertificates(final String macAddressOfSystem) {
        final Context context = ConnectApplication.getContext();
        // The file name has to be the one ProcessorSystemPreferences writes to, or the removals
        // below would be made in a different, empty file.
        final SharedPreferences baseSharedPreferences =
                context.getSharedPreferences("com.dradalor.lutronconnect.securepreferences", Context.MODE_PRIVATE);
        final SecurePreferencesWithKeystore preferences =
                new SecurePreferencesWithKeystore(context, baseSharedPreferences, true);

        // The same names as ProcessorSystemPreferences stores them under; a null value removes.
        preferences.put("app_local_cert" + macAddressOfSystem, null);
        preferences.put("bridge_pub_cert" + macAddressOfSystem, null);
        // Each key is the name joined directly to the MAC, with no separator, so the MAC must be
        // passed in exactly as it was when the bridge was paired.
        preferences.put("app_system_key" + macAddressOfSystem, null);
    }
}
