package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dradalor.geofencing.DraraDexGeofenceTest;
import com.dradalor.geofencing.geofence.GeofenceEvent;
import com.dradalor.geofencing.service.GeofenceIntentService;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.GeocodeSearchActivity;
import com.dradalor.lutronconnect.activity.GeofenceSceneSelectionActivity;
import com.dradalor.lutronconnect.activity.GeofencingHomeLocationActivity;
import com.dradalor.lutronconnect.activity.GeofencingSettingsActivity;
import com.dradalor.lutronconnect.cloud.AccountHome;
import com.dradalor.lutronconnect.cloud.StandInAccount;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.service.GeofenceConnectionService;
import com.dradalor.lutronconnect.service.GeofenceTransitionService;
import com.draradex.locationengine.apklib.LocationEngineApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Arriving home: on the account's home "Flat" (reached over the cloud), the user sets the home
 * location where the phone is, picks the living room's "Bright" as the arrive scene, then moves the
 * home to an address found by search. GPS fixes at the new address reach the location engine, whose
 * arrival goes through the app's services to the bridge, which runs the scene.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestPlayServices.class, TestGeocoder.class})
public class GeofencingTest {

    private static final double HERE_LAT = 46.0037, HERE_LON = 8.9511;
    private static final double NEW_HOME_LAT = 54.8347, NEW_HOME_LON = 9.5521;
    private static final int LIVING_ROOM_LAMP = 15;

    @Rule
    public final RemoteHome account = new RemoteHome();

    @Test(timeout = 180000)
    public void changedHomeLocation_arrivingThereRunsTheArriveScene() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // the phone: location on, from GPS, and the location engine's service
        final LocationManager lm = DraraDexGeofenceTest.startEngine(app);
        final Address strandweg = new Address(Locale.GERMANY);
        strandweg.setAddressLine(0, "Strandweg 14");
        strandweg.setAddressLine(1, "24960 Glücksburg");
        strandweg.setLatitude(NEW_HOME_LAT);
        strandweg.setLongitude(NEW_HOME_LON);
        TestGeocoder.addPlace("Strandweg 14", strandweg);

        // Home location: where the phone is
        final ActivityController<GeofencingSettingsActivity> settings = settingsWithHomeHere(lm);

        // Arriving: on, without asking first, with the living room's "Bright"
        ((Switch) settings.get().findViewById(R.id.geofencing_arrive_master_switch)).setChecked(true);
        ((Switch) settings.get().findViewById(R.id.geofencing_arrive_ask_before_activating)).setChecked(false);
        settings.get().findViewById(R.id.geofencing_arrive_scene_row).performClick();
        ShadowLooper.idleMainLooper();
        StandInHome.click(StandInHome.withText(StandInHome.layout(settings.get().getWindow().getDecorView()), "Living Room"));
        final Intent selectionIntent = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        final GeofenceSceneSelectionActivity selection = Robolectric.buildActivity(GeofenceSceneSelectionActivity.class, selectionIntent).setup().get();
        ShadowLooper.idleMainLooper();
        final TextView bright = StandInHome.withText(StandInHome.layout(selection.getWindow().getDecorView()), "Bright");
        assertNotNull("Bright", bright);
        ((View) bright.getParent()).findViewById(R.id.scene_select_checkbox).performClick();
        ShadowLooper.idleMainLooper();
        selection.onBackPressed();
        shadowOf(settings.get()).receiveResult(selectionIntent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        // from the rooms back to the arriving-and-leaving settings
        settings.get().onBackPressed();
        ShadowLooper.idleMainLooper();

        // Change home location: the address found by search, a wider radius
        homeLocation(settings, home -> {
            home.findViewById(R.id.btn_change_home_location).performClick();
            final Intent searchIntent = shadowOf(home).getNextStartedActivityForResult().intent;
            final GeocodeSearchActivity search = Robolectric.buildActivity(GeocodeSearchActivity.class, searchIntent).setup().get();
            ((EditText) search.findViewById(R.id.et_geocode_address_search)).setText("Strandweg 14");
            final ListView results = search.findViewById(R.id.lv_geocode_results);
            until("the address found", () -> results.getAdapter().getCount() == 1);
            results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
            shadowOf(home).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
            ((SeekBar) home.findViewById(R.id.slider_geofence_radius)).setProgress(30);
        });

        // No position was known when the home was moved, so the app ignores a first arrival until
        // its geofence_ignore_time has passed: let that time pass.
        ShadowSystemClock.advanceBy(Duration.ofMillis(app.getResources().getInteger(
                com.example.geofencinglib.R.integer.geofence_ignore_time) + 1));

        // Arriving at the new home: the engine's arrival goes through the app's services
        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            fix(lm, NEW_HOME_LAT, NEW_HOME_LON);
            Thread.sleep(50);
            started = nextStarted(app, GeofenceIntentService.class);
            if (started != null && started.getIntExtra(GeofenceEvent.TRANSITION, -1) != GeofenceEvent.GEOFENCE_ENTER) {
                started = null;
            }
        }
        assertNotNull("the engine's arrival at the new home", started);
        Robolectric.buildService(GeofenceIntentService.class, started).create().startCommand(0, 1);
        // after the app's 15 s debounce, through its local broadcast to GeofencingEventReceiver
        Intent transition = null;
        final long end = System.currentTimeMillis() + 30000;
        while (transition == null && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            transition = nextStarted(app, GeofenceTransitionService.class);
        }
        assertNotNull("the arrival's transition service", transition);
        final GeofenceConnectionService connection = Robolectric.buildService(GeofenceConnectionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GeofenceConnectionService.class), connection.onBind(null));
        Robolectric.buildService(GeofenceTransitionService.class, transition).create().startCommand(0, 1);
        StandInHome.waitFor("the arrive scene at the bridge",
                () -> Float.valueOf(75f).equals(account.bridge().getLevel(LIVING_ROOM_LAMP)));
    }

    /**
     * With location services off, a toggle the user changes goes back as it was and the other one
     * stays as it is.
     */
    @Test(timeout = 180000)
    public void locationServicesOff_toggleGoesBackAndTheOtherStays() throws Exception {
        final LocationManager lm = DraraDexGeofenceTest.startEngine(RuntimeEnvironment.getApplication());
        final ActivityController<GeofencingSettingsActivity> settings = settingsWithHomeHere(lm);
        final Switch arrive = settings.get().findViewById(R.id.geofencing_arrive_master_switch);
        final Switch leave = settings.get().findViewById(R.id.geofencing_leave_master_switch);
        arrive.setChecked(true);

        shadowOf(lm).setLocationEnabled(false);
        leave.setChecked(true);
        arrive.setChecked(false);
        assertTrue(arrive.isChecked() && settings.get().getGeofence().isArrive());
        assertFalse(leave.isChecked() || settings.get().getGeofence().isLeave());
    }

    /** The location engine's application is a static: dropped, so the next test starts an engine of its own. */
    @After
    public void dropEngine() {
        LocationEngineApplication.instance = null;
    }

    /** Signed in with the flat chosen, the arriving-and-leaving screen, its home location set to where the phone is. */
    private static ActivityController<GeofencingSettingsActivity> settingsWithHomeHere(final LocationManager lm) throws Exception {
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                RemoteAccessTest.dashboardAfterRestart(RemoteAccessTest.signInAndChoose(StandInAccount.FLAT))).setup().get();
        final ActivityController<GeofencingSettingsActivity> settings = Robolectric.buildActivity(GeofencingSettingsActivity.class,
                AccountHome.openSetting(dashboard, SettingsMenuEnum.GEOFENCING)).setup();
        ShadowLooper.idleMainLooper();
        homeLocation(settings, home -> fix(lm, HERE_LAT, HERE_LON));
        return settings;
    }

    /**
     * Taps Home location on the arriving-and-leaving screen, changes the location on the screen it
     * opens, and goes back (which saves it).
     */
    private static void homeLocation(final ActivityController<GeofencingSettingsActivity> settings,
                                     final Consumer<GeofencingHomeLocationActivity> change) throws Exception {
        settings.get().findViewById(R.id.tv_geofence_home_location).performClick();
        ShadowLooper.idleMainLooper();
        final Intent intent = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        settings.pause().stop();
        final GeofencingHomeLocationActivity home = Robolectric.buildActivity(GeofencingHomeLocationActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        change.accept(home);
        ShadowLooper.idleMainLooper();
        home.onBackPressed();
        until("the home location saved", home::isFinishing);
        shadowOf(settings.get()).receiveResult(intent, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        settings.restart().resume();
        ShadowLooper.idleMainLooper();
    }

    private static void fix(final LocationManager lm, final double lat, final double lon) {
        final Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10f);
        // a second later than the fix before, as GPS reports
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
    }

    /** The next service the app started, if it is the given one. */
    public static Intent nextStarted(final Application app, final Class<?> service) {
        ShadowLooper.idleMainLooper();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (DraraDexGeofenceTest.isFor(started, service)) {
                return started;
            }
        }
        return null;
    }

    private static void until(final String what, final java.util.concurrent.Callable<Boolean> condition) {
        try {
            StandInHome.waitFor(what, condition);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
