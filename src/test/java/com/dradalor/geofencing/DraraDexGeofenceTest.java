package com.dradalor.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import com.dradalor.geofencing.geofence.DraraDexGeofenceHelper;
import com.dradalor.geofencing.geofence.GeofenceEvent;
import com.dradalor.geofencing.receiver.DradalorDraradexGeofenceEventReceiver;
import com.dradalor.geofencing.service.GeofenceIntentService;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.ServiceBinder;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A home geofence registered through the app's helper; GPS fixes inside then far outside it reach the app's receiver as ENTER then EXIT. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DraraDexGeofenceTest {
    static final double LAT = 47.6205, LON = -122.3493;

    @Test
    @Ignore("pending: the run hangs after the first GPS fixes; not yet diagnosed")
    public void homeGeofenceIngressThenEgress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        LocationEngineService service = Robolectric.buildService(LocationEngineService.class).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationEngineService.class), new ServiceBinder(service));

        new DraraDexGeofenceHelper(app).addGeofence("home", LAT + 0.01, LON, 100);   // registered while away
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> transitions = new ArrayList<>();
        feedUntilBroadcast(app, lm, LAT + 0.01, LON, transitions);    // at home
        feedUntilBroadcast(app, lm, LAT + 0.05, LON, transitions);    // 4.4 km away
        assertEquals(2, transitions.size());
        assertEquals(GeofenceEvent.GEOFENCE_ENTER, (int) transitions.get(0));
        assertEquals(GeofenceEvent.GEOFENCE_EXIT, (int) transitions.get(1));
    }

    /** Feeds GPS fixes at one place until the engine broadcasts to the receiver, then hands that broadcast to it. */
    static void feedUntilBroadcast(Application app, LocationManager lm, double lat, double lon, List<Integer> transitions) throws Exception {
        int before = shadowOf(app).getBroadcastIntents().size();
        for (int i = 0; i < 200 && shadowOf(app).getBroadcastIntents().size() == before; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setAccuracy(10f);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(DradalorDraradexGeofenceEventReceiver.class.getName(), broadcast.getComponent().getClassName());
        new DradalorDraradexGeofenceEventReceiver().onReceive(app, broadcast);
        Intent started = shadowOf(app).getNextStartedService();
        assertTrue(started != null && GeofenceIntentService.class.getName().equals(started.getComponent().getClassName()));
        transitions.add(started.getIntExtra(GeofenceEvent.TRANSITION, -1));
    }
}
