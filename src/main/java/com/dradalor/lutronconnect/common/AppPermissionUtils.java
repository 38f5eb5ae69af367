package com.dradalor.lutronconnect.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dradalor.lutronconnect.R;

/**
 * Static helpers for runtime permission requests.
 */
public class AppPermissionUtils {

    private AppPermissionUtils()
    {
    }

    /**
     *
     * handles requesting permissions including optionally showing requestRationale in an alert dialog
     * to user
     *
     * @param activity must be an activity
     * @param permissions array of permissions
     * @param requestCode user defined requestCode unique to caller
     * @param requestRationale message to display to user
     * @return true if all permissions are granted
     */
    private static boolean handlePermission(final Activity activity, final String[] permissions,
                                            final int requestCode, String requestRationale){

        // Starts true so an empty permissions array counts as granted with no request made.
        boolean permissionsGranted = true;
        boolean shouldShowRationale = false;


        for (String permission : permissions) {
            // Any single denial makes the overall result false.
            permissionsGranted &=  ContextCompat.checkSelfPermission(activity, permission)
                                    == PackageManager.PERMISSION_GRANTED;

            // A rationale is shown if any permission needs one.
            shouldShowRationale |= ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, permission
            );
        }



        // The result reflects state before the request; the grant outcome arrives later through
        // the activity's permission callback with requestCode.
        if (!permissionsGranted) {
            if (shouldShowRationale) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                GUIHelper.makeGenericOkCancelDialogWindow(activity, requestRationale,
                        (dialog, which) -> ActivityCompat.requestPermissions(activity, permissions,
                            requestCode), null
                );
            } else {
                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(activity, permissions,
                        requestCode);

            }
        }

        return permissionsGranted;

    }

    /**
     *
     * Handles location permissions.
     *
     * @param activity must be an activity
     * @param requestCode user defined requestCode unique to caller
     * @return true if location permissions are granted
     */

    public static boolean handleLocationPermission(final Activity activity, int requestCode){
        // On Q all three location permissions are requested together in one call.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            return handlePermission(activity, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    }, requestCode,
                    activity.getString(R.string.location_background_permission_rationale));
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return handlePermission(activity, new String[] {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },requestCode,
                    activity.getString(R.string.location_permission_rationale));
        }
        else {
            // foreground location must be granted before background location is requested
            boolean locationPermissionGranted = handlePermission(activity, new String[] {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },requestCode,
                    activity.getString(R.string.location_permission_rationale));

            // Above Q background is asked only once foreground is already granted; otherwise the
            // foreground result (false) is returned.
            if(locationPermissionGranted)
            {
                // Reuses requestCode, so the caller's callback must handle both the foreground and
                // the background request.
                return handlePermission(activity, new String[] {
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                }, requestCode,
                activity.getString(R.string.location_background_permission_rationale));
            }
            return locationPermissionGranted;
        }
    }

    /**
     * Takes sdkInt as a parameter rather than reading Build, so callers choose the version
     * checked.
     */
    public static String getGeofencingPermissionDeniedString(Context applicationContext, int sdkInt)
    {
        if(osSupportsBackgroundLocation(sdkInt))
        {
            return applicationContext.getString(
                    R.string.alert_message_background_location_access_required_for_geofencing);

        }
        return applicationContext.getString(
                R.string.alert_message_location_access_required_for_geofencing);
    }


    // background location permission exists from Android 10 (Q) on
    private static boolean osSupportsBackgroundLocation(int sdkInt)
    {
       return sdkInt >= Build.VERSION_CODES.Q;
    }
}
