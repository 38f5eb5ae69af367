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
import com.draradex.locationengine.apklib.LocationEngineApplication;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.ServiceBinder;

import org.junit.After;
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

/** A home geofence registered through the app's helper; GPS fixes inside then far outside it reach the app's receiver (DradalorDraradexGeofenceEventReceiver) as ENTER then EXIT; registered again at a new place, it moves there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ConnectApplication.class)
public class DraraDexGeofenceTest {
    /**
     * Homes are placed 0.01° north of this point. 0.01° of latitude is about 1.1 km, so LAT + 0.05
     * lies 0.04°, about 4.4 km, from the home.
     */
    static final double LAT = 47.6205, LON = -122.3493;

    @Test(timeout = 120000)
    public void homeGeofenceIngressThenEgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = startEngine(app);
        addHomeGeofence(app, LAT + 0.01, LON, 100);

        // No current position was known (no Play Services here), so the app ignores the first ENTER
        // until its geofence_ignore_time has passed: let that time pass.
        ShadowSystemClock.advanceBy(Duration.ofMillis(app.getResources().getInteger(R.integer.geofence_ignore_time) + 1));

        List<Integer> transitions = new ArrayList<>();
        // Each feedUntilEvent must bring at least one new event and stops at the first one.
        feedUntilEvent(app, lm, LAT + 0.01, LON, transitions);    // at home
        feedUntilEvent(app, lm, LAT + 0.05, LON, transitions);    // 4.4 km away
        // Exactly two events: one ENTER and one EXIT, with no repeats.
        assertEquals(2, transitions.size());
        assertEquals(GeofenceEvent.GEOFENCE_ENTER, (int) transitions.get(0));
        assertEquals(GeofenceEvent.GEOFENCE_EXIT, (int) transitions.get(1));
    }

    /** The home location changed: the app adds the same id again at the new place (AddGeofenceCallable), and the engine's geofence moves there. */
    @Test(timeout = 120000)
    public void changedHomeLocationMovesTheGeofence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = startEngine(app);
        addHomeGeofence(app, LAT + 0.01, LON, 100);
        // The same id "home", so this replaces the first geofence rather than adding a second one.
        addHomeGeofence(app, LAT - 0.04, LON + 0.03, 304.8);    // 6 km away, the app's default radius
        // Waited out after both adds, so the ignore window covers neither place.
        ShadowSystemClock.advanceBy(Duration.ofMillis(app.getResources().getInteger(R.integer.geofence_ignore_time) + 1));

        List<Integer> transitions = new ArrayList<>();
        feed(app, lm, LAT + 0.01, LON, 40, transitions);    // the old place: an ENTER takes 2 or 3 fixes (homeGeofenceIngressThenEgress)
        // 40 fixes are far more than an ENTER needs, so no event here means the old fence is gone.
        assertEquals("an event at the old home location", 0, transitions.size());
        // On the way to the new place time passes: between its cycles the engine takes passive fixes, at most one a second.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        feedUntilEvent(app, lm, LAT - 0.04, LON + 0.03, transitions);
        // Index 0, because the old place added no event.
        assertEquals(GeofenceEvent.GEOFENCE_ENTER, (int) transitions.get(0));
    }

    /**
     * As the app drops the geofence (RemoveGeofenceCallable): the engine shuts down. Its application, which holds
     * the context it takes fixes through, is a static: dropped too, so the next test starts an engine of its own.
     */
    @After
    public void removeHomeGeofence() {
        new DraraDexGeofenceHelper(RuntimeEnvironment.getApplication()).removeGeofence("home");
        // Without this, the next test's engine would use this test's application.
        LocationEngineApplication.instance = null;
    }

    /** Location on GPS only, the engine's service started and bound for the app; returns the location manager to feed. */
    public static LocationManager startEngine(Application app) {
        // Granted before the service starts, which requests location updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS on and network off, so the only fixes are the simulated GPS ones.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Wi-Fi off and no background scanning: the engine takes its fixes from GPS, not the network.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setIsScanAlwaysAvailable(false);
        // Created and started before binding is stubbed, so the app's bind gets this running
        // instance rather than a new one.
        LocationEngineService service = Robolectric.buildService(LocationEngineService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationEngineService.class), new ServiceBinder(service));
        return lm;
    }

    /**
     * As in the app (AddGeofenceCallable), off the main thread: the helper waits there for the
     * Play Services client, whose callbacks come through the main looper.
     */
    private static void addHomeGeofence(Application app, double lat, double lon, double radius) throws InterruptedException {
        // The same id "home" is used in the tests and in the teardown.
        Thread adding = new Thread(() -> new DraraDexGeofenceHelper(app).addGeofence("home", lat, lon, radius));
        adding.start();
        while (adding.isAlive()) {
            // The helper blocks on callbacks that come through the main looper. Without idling
            // here, the thread would never finish.
            shadowOf(Looper.getMainLooper()).idle();
            // Waits at most 20 ms between runs of the looper.
            adding.join(20);
        }
        // Runs whatever the helper posted just before its thread ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Feeds GPS fixes at one place until the engine's broadcast, delivered to the app's receiver (declared in the
     * manifest), starts GeofenceIntentService; records the transitions of those starts.
     */
    static void feedUntilEvent(Application app, LocationManager lm, double lat, double lon, List<Integer> transitions) throws Exception {
        int before = transitions.size();
        // At most 200 fixes at 50 ms each, which is at least 10 s of the 120 s test timeout.
        feed(app, lm, lat, lon, 200, transitions);
        assertTrue("no geofence event reached GeofenceIntentService", transitions.size() > before);
    }

    /** Feeds at most {@code fixes} GPS fixes at one place, stopping at the first event that starts GeofenceIntentService. */
    private static void feed(Application app, LocationManager lm, double lat, double lon, int fixes, List<Integer> transitions) throws Exception {
        int before = transitions.size();
        for (int i = 0; i < fixes && transitions.size() == before; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            // 10 m, smaller than either radius used here.
            fix.setAccuracy(10f);
            fix.setTime(System.currentTimeMillis());
            // The fix's age is measured on SystemClock, the clock that advanceBy moves.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Drains every started service and drops the starts that aren't GeofenceIntentService.
            // A start without a transition extra is recorded as -1.
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                if (isFor(started, GeofenceIntentService.class)) {
                    transitions.add(started.getIntExtra(GeofenceEvent.TRANSITION, -1));
                }
            }
        }
    }

    public static boolean isFor(Intent intent, Class<?> component) {
        // Only explicit intents can match; an intent without a component never does.
        return intent.getComponent() != null && component.getName().equals(intent.getComponent().getClassName());
    }
}

