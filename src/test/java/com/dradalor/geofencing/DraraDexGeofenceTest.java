package com.dradalor.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.example.geofencinglib.R;
import com.dradalor.geofencing.geofence.DraraDexGeofenceHelper;
import com.dradalor.geofencing.geofence.GeofenceEvent;
import com.dradalor.geofencing.service.GeofenceIntentService;
import com.dradalor.lutronconnect.ConnectApplication;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.ServiceBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A home geofence registered through the app's helper; GPS fixes inside then far outside it reach the app's receiver (DradalorDraradexGeofenceEventReceiver) as ENTER then EXIT. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class DraraDexGeofenceTest {
    static final double LAT = 47.6205, LON = -122.3493;

    @Test(timeout = 120000)
    public void homeGeofenceIngressThenEgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Wi-Fi off and no background scanning: the engine takes its fixes from GPS, not the network.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setIsScanAlwaysAvailable(false);
        LocationEngineService service = Robolectric.buildService(LocationEngineService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationEngineService.class), new ServiceBinder(service));

        // As in the app (AddGeofenceCallable), off the main thread: the helper waits there for the
        // Play Services client, whose callbacks come through the main looper.
        Thread adding = new Thread(() -> new DraraDexGeofenceHelper(app).addGeofence("home", LAT + 0.01, LON, 100));
        adding.start();
        while (adding.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            adding.join(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        // No current position was known (no Play Services here), so the app ignores the first ENTER
        // until its geofence_ignore_time has passed: let that time pass.
        ShadowSystemClock.advanceBy(Duration.ofMillis(app.getResources().getInteger(R.integer.geofence_ignore_time) + 1));

        List<Integer> transitions = new ArrayList<>();
        feedUntilEvent(app, lm, LAT + 0.01, LON, transitions);    // at home
        feedUntilEvent(app, lm, LAT + 0.05, LON, transitions);    // 4.4 km away
        assertEquals(2, transitions.size());
        assertEquals(GeofenceEvent.GEOFENCE_ENTER, (int) transitions.get(0));
        assertEquals(GeofenceEvent.GEOFENCE_EXIT, (int) transitions.get(1));
    }

    /**
     * Feeds GPS fixes at one place until the engine's broadcast, delivered to the app's receiver (declared in the
     * manifest), starts GeofenceIntentService; records the transitions of those starts.
     */
    static void feedUntilEvent(Application app, LocationManager lm, double lat, double lon, List<Integer> transitions) throws Exception {
        int before = transitions.size();
        for (int i = 0; i < 200 && transitions.size() == before; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setAccuracy(10f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (isFor(started, GeofenceIntentService.class)) {
                    transitions.add(started.getIntExtra(GeofenceEvent.TRANSITION, -1));
                }
            }
        }
        assertTrue("no geofence event reached GeofenceIntentService", transitions.size() > before);
    }

    static boolean isFor(Intent intent, Class<?> component) {
        return intent.getComponent() != null && component.getName().equals(intent.getComponent().getClassName());
    }
}

