package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.common.enums.HomeStatusTypeEnum;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;
import com.dradalor.lutronconnect.model.CloudHVAC;
import com.dradalor.standin.thermostat.HoneywellStandIn;
import com.dradalor.standin.thermostat.NestStandIn;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.ThermostatCloudConfiguration;
import com.dradalor.thermostat.model.NetThermostatService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

/**
 * In an account home (the bridge stand-in's home, saved under the account), settings' Add
 * thermostat signs in to Honeywell at its stand-in (the test plays the browser on the sign-in page
 * the app's WebView is sent to), lists the account's two thermostats, maps one to a room, shows it
 * in the dashboard's thermostats, and a setpoint raised there reaches the stand-in; the same for
 * Nest (its data through the Firebase client). At the next start the saved sign-ins are used again.
 */
@RunWith(RobolectricTestRunner.class)
public class AddCloudThermostatActivityTest {

    static final String USER = "user@example.com";
    static final String PASSWORD = "password-1";
    private static final String ROOM = "Living Room";

    private static HoneywellStandIn sHoneywell;
    private static NestStandIn sNest;
    private static String sNestThermostat;

    /** The clouds start before the app, which reads their addresses and its ids as it starts. */
    @BeforeClass
    public static void startClouds() throws Exception {
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_HONEYWELL_APP_ID, "honeywell-app");
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_HONEYWELL_SECRET, "honeywell-secret");
        sHoneywell = new HoneywellStandIn(false, "honeywell-app", "honeywell-secret", ThermostatCloudConfiguration.getHoneywellCallbackUri());
        sHoneywell.addUser(USER, PASSWORD);
        sHoneywell.addThermostat("Upstairs");
        sHoneywell.addThermostat("Downstairs");
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_HONEYWELL_URL, sHoneywell.getAuthority());

        System.setProperty(ThermostatCloudConfiguration.PROPERTY_NEST_APP_ID, "nest-app");
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_NEST_SECRET, "nest-secret");
        sNest = new NestStandIn("nest-app", "nest-secret", ThermostatCloudConfiguration.getNestCallbackUri());
        sNest.addUser(USER, PASSWORD);
        final String structure = sNest.addStructure("Home");
        // Only Hallway's id is kept; its target temperature is read after the raise.
        sNestThermostat = sNest.addThermostat(structure, "Hallway");
        sNest.addThermostat(structure, "Bedroom");
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_NEST_LOGIN_URL, sNest.getAuthority());
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_NEST_API_URL, sNest.getAuthority());
        System.setProperty(ThermostatCloudConfiguration.PROPERTY_NEST_DATA_URL, sNest.getDataUrl());
    }

    @AfterClass
    public static void stopClouds() {
        sHoneywell.stop();
        sNest.stop();
    }

    /** An account home: the account's session and token, the home saved under it. */
    @Rule
    public final StandInHome home = new StandInHome() {
        @Override
        protected void before() throws Throwable {
            super.before();
            final Application app = RuntimeEnvironment.getApplication();
            // The account session is pushed before the system is saved, so the home is stored
            // under that account.
            SessionManager.getInstance().push(new AccountSession(app));
            SystemManager.getInstance().addOrUpdateSystemAndSetAsDefault(app, null, system().getMacAddress(), bridge().getHost());
            SystemManager.getInstance().storeAccessToken("account-token");
        }
    };

    @Test
    public void signInMapAndControl_honeywellThenNest_savedSignInsUsedAtNextStart() throws Exception {
        // The first start accepts the EULA. The dashboard is built from the intent the splash
        // started it with.
        final ActivityController<DashboardActivity> dashboardScreen = Robolectric.buildActivity(DashboardActivity.class, startApp(true)).setup();
        final DashboardActivity dashboard = dashboardScreen.get();
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        // Settings is opened for a result, so its intent comes from
        // getNextStartedActivityForResult.
        final ActivityController<SettingMenuActivity> settingsScreen = Robolectric.buildActivity(SettingMenuActivity.class,
                shadowOf(dashboard).getNextStartedActivityForResult().intent).setup();
        ShadowLooper.idleMainLooper();
        StandInHome.settingsRow(settingsScreen.get(), SettingsMenuEnum.ADD_THERMOSTAT).performClick();
        final ActivityController<AddCloudThermostatActivity> addScreen = Robolectric.buildActivity(AddCloudThermostatActivity.class,
                started(settingsScreen.get(), AddCloudThermostatActivity.class)).setup();
        final AddCloudThermostatActivity add = addScreen.get();
        ShadowLooper.idleMainLooper();

        // Honeywell: sign in, the account's thermostats are listed
        add.findViewById(R.id.honeywell_sign_in_button).performClick();
        final Activity honeywellSignIn = Robolectric.buildActivity(HoneywellSignInActivity.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
        // Pins the authorize path and client id; the rest of the query (state and the like) is
        // left free.
        signInOnThePage(honeywellSignIn, "https://" + sHoneywell.getAuthority() + "/Auth/OAuth/Authorize?response_type=code&client_id=honeywell-app&");
        // The sign-in screen finishes once its WebView client has taken the callback.
        waitFor("Honeywell signed in", honeywellSignIn::isFinishing);
        final ViewGroup honeywellList = add.findViewById(R.id.honeywell_thermostats_list);
        // Two rows: Upstairs and Downstairs, added in startClouds.
        waitFor("Honeywell thermostats listed", () -> honeywellList.getChildCount() == 2);
        assertTrue(sHoneywell.thermostat("Upstairs").accessConfirmed);

        // mapped to the room, shown among the home's thermostats, a setpoint raised there reaches the cloud
        final CloudHVAC upstairs = mapToRoom(add, honeywellList, "Upstairs");
        raiseHeat(dashboard, "Upstairs");
        waitFor("Honeywell setpoint", () -> sHoneywell.thermostat("Upstairs").heatSetpoint == 69);
        // The change is expected to reach the cloud as a temporary hold.
        assertEquals("Temporary", sHoneywell.thermostat("Upstairs").status);

        // Nest: the same
        add.findViewById(R.id.nest_sign_in_button).performClick();
        final Activity nestSignIn = Robolectric.buildActivity(NestSignInActivity.class,
                shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
        signInOnThePage(nestSignIn, "https://" + sNest.getAuthority() + "/login/oauth2?client_id=nest-app&");
        waitFor("Nest signed in and its data read", nestSignIn::isFinishing);
        final ViewGroup nestList = add.findViewById(R.id.nest_thermostats_list);
        waitFor("Nest thermostats listed", () -> nestList.getChildCount() == 2);
        final CloudHVAC hallway = mapToRoom(add, nestList, "Hallway Thermostat");
        raiseHeat(dashboard, "Hallway Thermostat");
        // Nest reports Celsius. "> 20" checks only that the target rose, without pinning the step.
        waitFor("Nest setpoint", () -> sNest.thermostat(sNestThermostat).path("target_temperature_c").asDouble() > 20);

        // Next start: the app has only what it saved; it signs in to both clouds again with it
        for (ActivityController<?> screen : Arrays.asList(addScreen, settingsScreen, dashboardScreen)) {
            // Lifecycle order for each screen, newest screen first.
            screen.pause().stop().destroy();
        }
        final NetThermostatService honeywell = NetThermostatManager.getInstance().getServiceByType(NetThermostatManager.NetThermostatServiceType.Honeywell);
        final NetThermostatService nest = NetThermostatManager.getInstance().getServiceByType(NetThermostatManager.NetThermostatServiceType.Nest);
        // Logging out clears the live sign-ins, so isLoggedIn below can only become true from what
        // the app saved.
        honeywell.logout();
        nest.logout();
        startApp(false);
        waitFor("Honeywell signed in again", honeywell::isLoggedIn);
        waitFor("Nest signed in again", nest::isLoggedIn);
        waitFor("both thermostats back in the home", () -> CloudHVAC.getCloudHVACByID(upstairs.getCloudHVACID()) != null
                && CloudHVAC.getCloudHVACByID(hallway.getCloudHVACID()) != null);
        // Honeywell's last grant is a refresh, so the saved refresh token was used rather than a
        // new sign-in.
        assertEquals("refresh_token", sHoneywell.grants.get(sHoneywell.grants.size() - 1));
        // One Nest authentication at sign-in and one at the next start, both with the same saved
        // credential.
        assertEquals(2, sNest.authentications.size());
        assertEquals(sNest.authentications.get(0), sNest.authentications.get(1));
    }

    /** Starts the app at the splash (accepting the EULA on the first start); it opens the home's dashboard. */
    private static Intent startApp(boolean firstStart) throws Exception {
        // On a later start the EULA is already accepted, so the splash is only built and left to
        // go on.
        final SplashScreenActivity splash = firstStart ? DemoHomeSession.startSplash()
                : Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        return DemoHomeSession.waitForStartedActivity(splash, DashboardActivity.class);
    }

    /**
     * Plays the browser on the sign-in page the screen's WebView was sent to: reads the page, signs
     * in with the form, and hands the page's redirect (to the app's callback) to the WebView's client.
     */
    private static void signInOnThePage(Activity signIn, String expectedStart) throws Exception {
        final WebView webView = signIn.findViewById(R.id.web_view_cloud_thermostat_sign_in);
        final String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith(expectedStart));
        // The client must claim the redirect (return true), as it does for the app's callback.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, signInRedirect(page)));
    }

    /** Reads the sign-in page, signs in with its form; returns where the page redirects to. */
    static String signInRedirect(String page) throws Exception {
        final HttpsURLConnection get = (HttpsURLConnection) new URL(page).openConnection();
        assertEquals(200, get.getResponseCode());
        // Copies the page's state parameter. If the URL has no state, the pattern does not match
        // and the whole URL is sent as state.
        final String state = page.replaceAll(".*[?&]state=([^&]*).*", "$1");
        // The form posts to the page's path without its query.
        final HttpsURLConnection post = (HttpsURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        // The 302's Location is the app's callback, which only the WebView client takes, so the
        // redirect must not be followed.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The password is written without encoding; "password-1" has no characters that need
            // it in a form body.
            out.write(("username=" + URLEncoder.encode(USER, "UTF-8") + "&password=" + PASSWORD + "&state=" + state)
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /** Opens the thermostat's home and room choice from its row, chooses the home, then the room. */
    private static CloudHVAC mapToRoom(AddCloudThermostatActivity add, ViewGroup list, String name) throws Exception {
        click(withText(list, name));
        final ActivityController<CloudHVACAreaSelectionActivity> areas = Robolectric.buildActivity(
                CloudHVACAreaSelectionActivity.class, shadowOf(add).getNextStartedActivity()).setup();
        areas.get().findViewById(R.id.cloud_hvac_select_home).performClick();
        final CloudHVACSystemSelectionActivity homes = Robolectric.buildActivity(CloudHVACSystemSelectionActivity.class,
                shadowOf(areas.get()).getNextStartedActivity()).setup().get();
        final ListView homeList = homes.findViewById(R.id.cloud_hvac_system_list);
        // Position 0: the one home the rule saved.
        homeList.performItemClick(homeList.getAdapter().getView(0, null, homeList), 0, 0);
        homes.finish();
        // Finishing the home choice and pausing/resuming the area screen stand in for returning to
        // it, so it shows the chosen home.
        areas.pause().resume();
        ShadowLooper.idleMainLooper();
        // the home maps it to every room: off for the home, on for the room
        final View tree = areas.get().findViewById(R.id.fragment_holder_cloud_hvac_area_tree);
        final String homeName = SystemManager.getInstance().getDefaultSystem().getDisplayName(add);
        // The home's check box first clears the home-wide mapping, so only the room ends up
        // checked.
        checkBox(tree, homeName);
        // The room row is missing while the home row is collapsed; tapping the home row expands
        // it.
        if (find(tree, ROOM) == null) {
            click(withText(tree, homeName));
        }
        checkBox(tree, ROOM);
        // Area 11 must hold the mapped thermostat and area 18 must not, matched by name.
        final CloudHVAC hvac = (CloudHVAC) ProjectManager.getAreaFromIntegrationID(11).getAllHvacs().stream()
                .filter(each -> name.equals(each.getName())).findFirst().orElse(null);
        assertNotNull(name + " in " + ROOM, hvac);
        assertFalse("not in the other rooms", ProjectManager.getAreaFromIntegrationID(18).getAllHvacs().contains(hvac));
        areas.get().onBackPressed();
        areas.pause().stop().destroy();
        return hvac;
    }

    /** From the dashboard's thermostat status, the thermostat's + for heat. */
    private static void raiseHeat(DashboardActivity dashboard, String name) throws Exception {
        final RecyclerView status = dashboard.findViewById(R.id.homeglance_status_container).findViewById(R.id.device_grid);
        // Lays the grid out so its tiles exist as children before they are looked for.
        StandInHome.layout(status);
        for (int i = 0; i < status.getChildCount(); i++) {
            // Identity compare is enough for an enum tag. Every thermostat tile is clicked.
            if (status.getChildAt(i).getTag() == HomeStatusTypeEnum.Thermostat) {
                status.getChildAt(i).performClick();
            }
        }
        final ActivityController<HVACStatusDetailActivity> detail = Robolectric.buildActivity(HVACStatusDetailActivity.class,
                started(dashboard, HVACStatusDetailActivity.class)).setup();
        ShadowLooper.idleMainLooper();
        final View root = detail.get().findViewById(R.id.container);
        StandInHome.layout(root);
        final View raise = rowWith(withText(root, name), R.id.btn_raise_temp_heat).findViewById(R.id.btn_raise_temp_heat);
        final long now = SystemClock.uptimeMillis();
        // The + is driven by touch events, a press then a release 10 ms later at (1, 1) inside the
        // button, rather than performClick.
        raise.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        raise.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // the change is sent once the user has stopped pressing for a while
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        detail.pause().stop().destroy();
    }

    /**
     * Runs the main looper until the condition holds (the clouds' replies reach the screens through
     * it); fails after 45 s, as the data service's client may take its time to connect on a busy machine.
     */
    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Wall-clock bound, polled every 20 ms.
        final long end = System.currentTimeMillis() + 45000;
        // A null result counts as not yet.
        while (!Boolean.TRUE.equals(condition.call())) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static Intent started(Activity from, Class<?> screen) throws Exception {
        return DemoHomeSession.waitForStartedActivity(from, screen);
    }


    /** The view's nearest ancestor (or itself) holding a view with the id. */
    private static View rowWith(View view, int id) {
        // There is no stop at the root. If no ancestor holds the id, the walk ends in an
        // exception, not an assertion.
        while (view.findViewById(id) == null) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** A tap on the check box of the area tree's row showing the text. */
    private static void checkBox(View tree, String text) {
        rowWith(withText(tree, text), R.id.tri_state_area_checkbox).findViewById(R.id.tri_state_area_checkbox).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A tap on the view, where it or the row it is in listens for one. */
    private static void click(View view) {
        // As in rowWith, a view with no listening ancestor ends the walk in an exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View withText(View root, String text) {
        final View found = find(root, text);
        assertNotNull("no view showing " + text, found);
        return found;
    }

    private static View find(View view, String text) {
        // Exact match on the full text. The first match in depth-first order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
