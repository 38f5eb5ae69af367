package com.dradalor.lutronconnect.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.location.LocationManagerCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.utils.CompatUtils;
import com.dradalor.lutronconnect.model.SystemGeofence;

import org.apache.commons.lang3.StringUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Location helpers for geofencing and for the country-dependent settings (units, privacy notice).
 */
public final class LocationUtils {

    /** ISO 3166 codes of the countries and territories of North America. */
    private static final Set<String> NORTH_AMERICA = new HashSet<>(Arrays.asList(
            "US", "CA", "MX", "GL", "BM", "PM",
            "BZ", "CR", "SV", "GT", "HN", "NI", "PA",
            "AG", "AI", "AW", "BB", "BL", "BQ", "BS", "CU", "CW", "DM", "DO", "GD", "GP", "HT",
            "JM", "KN", "KY", "LC", "MF", "MQ", "MS", "PR", "SX", "TC", "TT", "VC", "VG", "VI"));

    private LocationUtils() {
        //prevent instantiation
    }

    /**
     * A geofence is valid when its home location is set and it acts on arriving or on leaving.
     */
    public static boolean isGeofenceValid(final SystemGeofence systemGeofence) {
        // Null is invalid. A geofence that acts on neither arriving nor leaving does nothing, so
        // it counts as invalid too.
        return systemGeofence != null
                && systemGeofence.hasLocationSet()
                && (systemGeofence.isArrive() || systemGeofence.isLeave());
    }

    /**
     * @return the ISO country code (upper case) of the mobile network, else of the SIM, else of the
     * user's locale; empty when none is known.
     */
    public static String getCountry(final Context context) {
        final TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // The network country comes first because it follows where the phone is, while the SIM
            // country follows where the SIM was issued.
            final String networkCountry = telephonyManager.getNetworkCountryIso();
            if (!StringUtils.isEmpty(networkCountry)) {
                // Locale.US keeps upper-casing independent of the user's locale; under Turkish,
                // for example, "it" would not become "IT".
                return networkCountry.toUpperCase(Locale.US);
            }
            final String simCountry = telephonyManager.getSimCountryIso();
            if (!StringUtils.isEmpty(simCountry)) {
                return simCountry.toUpperCase(Locale.US);
            }
        }
        // The locale's country may be empty; that empty string is the "none known" result.
        return CompatUtils.getLocale(context).getCountry().toUpperCase(Locale.US);
    }

    public static boolean isCountryInNorthAmerica(final String countryCode) {
        // Case-insensitive. Null and codes outside the set give false.
        return countryCode != null && NORTH_AMERICA.contains(countryCode.toUpperCase(Locale.US));
    }

    /**
     * @return true when the location services are on; otherwise asks the user to turn them on and
     * returns false.
     */
    public static boolean promptToEnableLocationIfNeeded(final Activity activity) {
        if (isLocationEnabled(activity)) {
            return true;
        }
        showAlertLocationServiceDisabled(activity);
        return false;
    }

    /**
     * Tells the user that geofencing needs the location services, with a way to their settings.
     */
    public static AlertDialog showAlertLocationServiceDisabled(final Activity activity) {
        // OK only opens the system location settings; nothing here learns whether the user turned
        // location on.
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.alert_message_location_access_required_for_geofencing)
                .setPositiveButton(R.string.ok_button, (dialog, which) ->
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Tells the user that the current location could not be found in time, so the home's location
     * has to be chosen by hand.
     */
    public static AlertDialog showAlertLocationTimeout(final Activity activity) {
        return GUIHelper.makeGenericDialogWindow(activity, activity.getString(R.string.message_select_location));
    }

    private static boolean isLocationEnabled(final Context context) {
        final LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as location off.
        return locationManager != null && LocationManagerCompat.isLocationEnabled(locationManager);
    }
}
