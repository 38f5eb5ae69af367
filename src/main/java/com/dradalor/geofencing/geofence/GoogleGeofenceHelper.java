/*
 * Wraps the asynchronous Play services GoogleApiClient in blocking add and remove calls for one
 * geofence. The helper itself is the connection listener. Its callbacks count down whichever latch
 * the mPlayServicesConnectionSignal field holds at that moment. Because of this, each public call
 * must replace the latches before calling connect, and calls must not overlap: they share the
 * client, the latches and mResultStatus. addGeofence waits twice, first for the connection and
 * then for the add result, and disconnects before returning. removeGeofence waits only for the
 * connection.
 */
package com.dradalor.geofencing.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.dradalor.geofencing.interfaces.IGeofenceHelper;
import com.dradalor.geofencing.receiver.GoogleGeofenceEventReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GoogleGeofenceHelper implements IGeofenceHelper,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient mGoogleApiClient;
    /**
     * Written by the add-result callback and read after mGeofenceResultSignal is released; null
     * means no result arrived.
     */
    private Status mResultStatus;
    private CountDownLatch mPlayServicesConnectionSignal;
    private CountDownLatch mGeofenceResultSignal;
    private Context mContext;

    private static final String TAG = GoogleGeofenceHelper.class.getSimpleName();

    public GoogleGeofenceHelper(Context context) {
        mContext = context;
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Latches are recreated at the start of each call so every call waits for its own
        // connection and result.
        mPlayServicesConnectionSignal = new CountDownLatch(1);
        mGeofenceResultSignal = new CountDownLatch(1);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
     * events for every geofence reach GoogleGeofenceEventReceiver.
     */
    private PendingIntent getGeofencePendingIntent() {
        Intent intent = new Intent(mContext, GoogleGeofenceEventReceiver.class);
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent
                .FLAG_UPDATE_CURRENT);

    }

    @Override
    public boolean addGeofence(final String id, final double latitude, final double longitude,
                               final double radius)  throws SecurityException {
        Log.i(TAG, "addGeofence called");

        mPlayServicesConnectionSignal = new CountDownLatch(1);
        mGeofenceResultSignal = new CountDownLatch(1);
        // Cleared so a status from an earlier call cannot be reported as this call's result.
        mResultStatus = null;
        mGoogleApiClient.connect();

        try {
            // block until the client has either connected or failed
            mPlayServicesConnectionSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Reached after a connection failure or an interrupted wait; returns false without sending
        // a request.
        if (!mGoogleApiClient.isConnected()) {
            Log.e(TAG, "GoogleApiClient NOT connected");
            return false;
        }

        Log.i(TAG, "GoogleApiClient connected");

        Geofence geofence = GeofencingUtils.getGeofence(mContext, id, latitude, longitude,
                (float) radius);
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.addGeofence(geofence);
        GeofencingRequest geofenceRequest = builder.build();

        // The add request is asynchronous; its callback stores the status and releases the second
        // latch that the wait below blocks on.
        LocationServices.GeofencingApi.addGeofences(
                mGoogleApiClient,
                geofenceRequest,
                getGeofencePendingIntent())
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(@NonNull Status status) {
                        mResultStatus = status;
                        mGeofenceResultSignal.countDown();
                    }
                });

        try {
            // wait for async result before moving on
            mGeofenceResultSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The client is disconnected only after the result arrives, so the request is not cut off
        // by the disconnect.
        mGoogleApiClient.disconnect();

        Log.i(TAG, "GeofencingRequest ResultStatus: " +
                (mResultStatus != null ? mResultStatus.isSuccess() : "null"));

        // True only when a status arrived and it reports success.
        return mResultStatus != null && mResultStatus.isSuccess();
    }

    @Override
    public boolean removeGeofence(String id) {
        Log.i(TAG, "removeGeofence called");
        // Only the connection latch is replaced, because removal does not wait for a result.
        mPlayServicesConnectionSignal = new CountDownLatch(1);
        mGoogleApiClient.connect();

        try {
            // block until the client has either connected or failed
            mPlayServicesConnectionSignal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (!mGoogleApiClient.isConnected()) {
            return false;
        }

        List<String> idsToRemove = new ArrayList<>();
        idsToRemove.add(id);

        // The removal result is not awaited, so true below means only that the request was sent
        // over a connected client.
        LocationServices.GeofencingApi.removeGeofences(mGoogleApiClient, idsToRemove);
        mGoogleApiClient.disconnect();

        return true;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Releases addGeofence or removeGeofence from its connection wait.
        mPlayServicesConnectionSignal.countDown();
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "onConnectionSuspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed");
        // A failure also releases the wait; the caller then sees isConnected as false and returns
        // false.
        mPlayServicesConnectionSignal.countDown();
    }
}
