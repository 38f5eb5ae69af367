/*
 * Tests remote access when the phone is off the home's network, using the RemoteHome rule. That
 * rule starts a bridge, an MQTT broker and a remote link for the FLAT home, then turns Wi-Fi off.
 * Each test signs in from the splash and picks a home from the selection list by MAC address. It
 * then follows the restart through the splash to the intent that opens the dashboard. The first
 * test checks a full round trip of a light command. The second checks a home without remote access
 * and a home whose remote side is stopped.
 */
package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.HomeSelectionActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.cloud.StandInAccount;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.popover.PopoverZoneGridCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Remote access from the splash, off the home's network, at the account service stand-in whose
 * home "Flat" is tied to the bridge stand-in's remote side. Signed in, the chosen home
 * opens over the broker stand-in and a light set there reaches the bridge. A home without remote
 * access is reported and stays unchosen, and a bridge that is offline leaves its home unconnected.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest {

    /**
     * Integration ID used both to build the light's control and to read its level back from the
     * bridge.
     */
    private static final int CEILING_LIGHTS = 12;

    /**
     * A fresh bridge, broker and remote link are started before each test and stopped after it.
     */
    @Rule
    public final RemoteHome account = new RemoteHome();

    @Test
    public void chosenHomeOpensOverTheCloudAndALightSetThereReachesTheBridge() throws Exception {
        // Chooses the listed system whose MAC address equals the FLAT serial.
        final HomeSelectionActivity selection = signInAndChoose(StandInAccount.FLAT);
        // Choosing a home sends the app back to the splash, which opens the dashboard once it
        // connects.
        final Intent dashboardIntent = dashboardAfterRestart(selection);
        // The splash adds disconnect_reason only when it could not connect, so its absence means
        // connected.
        assertFalse("connected", dashboardIntent.hasExtra("disconnect_reason"));
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        ShadowLooper.idleMainLooper();
        // The error view stays hidden only while the dashboard sees a live connection.
        assertEquals(View.GONE, dashboard.findViewById(R.id.homeglance_error_view).getVisibility());

        // The control is built directly from the project's light object rather than through the
        // dashboard's popover.
        final PopoverZoneGridCell cell = new PopoverZoneGridCell(new ContextThemeWrapper(dashboard, R.style.AppTheme),
                ProjectManager.getLightFromIntegrationID(CEILING_LIGHTS), 0);
        final TextView levelText = cell.findViewById(R.id.zone_level_text);
        // The On button asks for full level.
        cell.findViewById(R.id.dimmed_zonecontrol_on_button).performClick();
        // Polled: the level reaches the bridge only after the command has gone through the broker
        // and the remote link.
        StandInHome.waitFor("the bridge's level", () -> Float.valueOf(100f).equals(account.bridge().getLevel(CEILING_LIGHTS)));
        // The text changes only after the bridge reports the new level back to the app, so the
        // report's return path is checked too.
        StandInHome.waitFor("the bridge's report", () -> dashboard.getString(R.string.on).contentEquals(levelText.getText()));
    }

    @Test
    public void homeWithoutRemoteAccessStaysUnchosen_offlineBridgeLeavesTheHomeUnconnected() throws Exception {
        // This account home has no remote access, so choosing it must fail.
        final HomeSelectionActivity selection = signInAndChoose(StandInAccount.LAKE_HOUSE);
        // The expected message is the app's own format string filled with the home's name.
        final String message = String.format(selection.getString(R.string.unable_to_connect_to_home), "Lake house");
        // Polled because the report dialog appears only after the remote attempt fails.
        StandInHome.waitFor("the report", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // An empty MAC address for the default system means no home was stored as chosen.
        assertEquals("", SystemManager.getInstance().getMacAddressOfDefaultSystemIfAny());

        // With its remote side stopped, the bridge is offline to the app, while FLAT stays listed.
        account.remote().stop();
        // The same selection screen is reused, so no second sign-in is needed.
        choose(selection, StandInAccount.FLAT);
        // The splash still opens the dashboard, but with NO_CONNECTION as the reason.
        assertEquals(ConnectivityErrorEnum.NO_CONNECTION, dashboardAfterRestart(selection).getSerializableExtra("disconnect_reason"));
        assertFalse(TelnetManager.getInstance().isConnected());
    }

    /** Signs in from the splash and chooses the account's home with the serial number. */
    static HomeSelectionActivity signInAndChoose(final String serial) throws Exception {
        // A fresh splash is the starting point, as on a cold start.
        final SplashScreenActivity splash = DemoHomeSession.startSplash();
        splash.findViewById(R.id.btn_home_screen_sign_in_sign_up).performClick();
        // The selection screen is built from the intent that signing in started.
        final HomeSelectionActivity selection = Robolectric.buildActivity(HomeSelectionActivity.class,
                DemoHomeSession.waitForStartedActivity(StandInAccount.signIn(splash), HomeSelectionActivity.class)).setup().get();
        choose(selection, serial);
        return selection;
    }

    /**
     * Linear search: the position of the first system whose MAC address equals the serial. This
     * index is also used as the list position. If no system matches, List.get throws
     * IndexOutOfBoundsException.
     */
    private static void choose(final HomeSelectionActivity selection, final String serial) {
        int position = 0;
        while (!serial.equals(SystemManager.getInstance().getSystems().get(position).getMacAddress())) {
            position++;
        }
        final ListView homes = selection.findViewById(R.id.lv_systems);
        // A real item click on the row view for that position, with the position passed as the id
        // too.
        homes.performItemClick(homes.getAdapter().getView(position, null, homes), position, position);
    }

    /** The app starts over from the screen and the splash connects: the intent it opens the dashboard with. */
    public static Intent dashboardAfterRestart(final Activity from) throws InterruptedException {
        // First the intent the given screen starts for the splash, then the intent the rebuilt
        // splash starts for the dashboard once it has tried to connect.
        final Intent landing = DemoHomeSession.waitForStartedActivity(from, SplashScreenActivity.class);
        return DemoHomeSession.waitForStartedActivity(
                Robolectric.buildActivity(SplashScreenActivity.class, landing).setup().get(), DashboardActivity.class);
    }
}
