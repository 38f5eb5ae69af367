/*
 * Holds the Google Play services helpers shared by the geofence helpers. getGeofence builds a
 * never-expiring circular Geofence that reports dwell, enter and exit, with timing taken from
 * integer resources. getCurrentLocation turns the asynchronous client connection into a blocking
 * call. A one-count latch is released by either the connected or the failed callback. After that,
 * the last known location is read only if the client is connected and a location permission is
 * granted.
 */
package com.dradalor.geofencing.geofence;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.example.geofencinglib.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.dradalor.logginglib.LutLog;

import java.util.concurrent.CountDownLatch;

public class GeofencingUtils {

    private static final String TAG = GeofencingUtils.class.getSimpleName();

    /**
     * Builds an instance of the Google Geofence support library Geofence class using the
     * responsiveness and loitering delay from resources.
     *
     * @return a new instance of a {@link Geofence}.
     */
    public static Geofence getGeofence(Context context, String id, double latitude,
                                       double longitude, float radius) {
        // Responsiveness and loitering delay are milliseconds in the Geofence API; the loitering
        // delay only affects dwell transitions.
        int notificatoinResponsiveness = context.getResources()
                .getInteger(R.integer.notificatoin_responsiveness);
        int loiteringDelay = context.getResources()
                .getInteger(R.integer.loitering_delay);
        return new Geofence.Builder()
                .setRequestId(id)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setCircularRegion(latitude, longitude, radius)
                .setNotificationResponsiveness(notificatoinResponsiveness)
                .setLoiteringDelay(loiteringDelay)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    @Nullable
    static Location getCurrentLocation(final Context context) {
        Location location = null;
        // A count of one lets whichever callback fires first, connect or failure, release the
        // wait.
        final CountDownLatch playServicesConnectionSignal = new CountDownLatch(1);

        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        playServicesConnectionSignal.countDown();
                    }

                    // Suspension does not count down, so only a connect or failure result ends the
                    // wait.
                    @Override
                    public void onConnectionSuspended(int i) {
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        playServicesConnectionSignal.countDown();
                    }
                })
                .build();

        googleApiClient.connect();

        try {
            // block until the client has either connected or failed
            playServicesConnectionSignal.await();
        } catch (InterruptedException e) {
            // After an interrupt the method carries on, and the isConnected check below decides
            // the outcome.
            LutLog.e(TAG, "getCurrentLocation interrupted");
        }

        // The client is disconnected only when it connected, and getLastLocation runs only with
        // permission, since it needs a location permission.
        if (googleApiClient.isConnected()) {
            if(hasPermissions(context)) {
                location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            }
            googleApiClient.disconnect();
        }

        return location;
    }

    /**
     * Either fine or coarse location permission is enough.
     */
    private static boolean hasPermissions(Context context) {
        int fineLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (fineLocationPermission == PackageManager.PERMISSION_GRANTED || coarseLocationPermission == PackageManager.PERMISSION_GRANTED);
    }
}
