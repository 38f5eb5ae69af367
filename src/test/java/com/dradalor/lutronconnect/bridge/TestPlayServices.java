package com.dradalor.lutronconnect.bridge;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's Google Play services for tests on the JVM (Robolectric has none): reported present
 * and up to date, as on a phone that has them. Registered with {@code @Config(shadows = ...)}.
 */
@Implements(GoogleApiAvailability.class)
public class TestPlayServices {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Every availability check passes, so the app takes its path for a phone that has Play
        // services.
        return ConnectionResult.SUCCESS;
    }
}
