package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.standin.bridge.StandInPairing;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Local access: from the landing screen's temporary access button, local access finds the
 * bridge stand-in, which advertises itself over mDNS on the phone's network (loopback), pairs with
 * it once its button is pressed, and the app starts over into the paired home.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialDiscoveryActivityTest {

    /**
     * Upper bound for the discovery to give up on a network where nothing answers.
     */
    private static final long WAIT_MILLIS = 30000;

    @Rule
    public final StandInHome home = StandInHome.unpaired();

    /**
     * Registered once per test process. The null check skips a second registration of the same
     * provider.
     */
    @BeforeClass
    public static void addKeyStoreProvider() {
        // Android provides the "BKS" key store the app's trust provider uses.
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @Test
    public void localAccess_findsBridgePairsAndOpensItsHome() throws Exception {
        // Landing screen: accept the EULA, then temporary access
        final SplashScreenActivity splash = DemoHomeSession.startSplash();
        splash.findViewById(R.id.btn_home_screen_temp_access).performClick();
        final TemporaryAccessActivity access = Robolectric.buildActivity(TemporaryAccessActivity.class,
                DemoHomeSession.waitForStartedActivity(splash, TemporaryAccessActivity.class)).setup().get();

        // Local access, then proceed as a guest
        access.findViewById(R.id.tv_local_access).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final InitialDiscoveryActivity discovery = Robolectric.buildActivity(InitialDiscoveryActivity.class,
                DemoHomeSession.waitForStartedActivity(access, InitialDiscoveryActivity.class)).setup().get();

        // The one bridge found goes straight on to pairing
        final Intent connect = DemoHomeSession.waitForStartedActivity(discovery, ConnectBridgeActivity.class);
        final BridgeDiscoveryData bridge = connect.getParcelableExtra("selected_bridge");
        // The bridge found is the paired one by MAC address, at the host the home's bridge listens
        // on.
        assertEquals(StandInPairing.MAC_ADDRESS, bridge.getMacAddress());
        assertEquals(home.bridge().getHost(), bridge.getIPAddress());

        // Pairing: once the app asks for the button press, the user presses it
        final ConnectBridgeActivity pairing = Robolectric.buildActivity(ConnectBridgeActivity.class, connect).setup().get();
        // The press is made only once the app shows its button animation. No error may be visible
        // at that point.
        StandInHome.waitFor("the button prompt", () -> pairing.findViewById(R.id.gif_web_view_connect_bridge).isShown());
        assertEquals(View.INVISIBLE, pairing.findViewById(R.id.tv_connect_bridge_error).getVisibility());
        home.bridge().getPairing().pressButton();

        // Paired: the app starts over, connects to the bridge as the paired home and opens it
        final Intent restart = DemoHomeSession.waitForStartedActivity(pairing, SplashScreenActivity.class);
        // The restart clears the task, so the discovery and pairing screens do not remain behind
        // the home.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final Intent dashboard = DemoHomeSession.waitForStartedActivity(
                Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get(), DashboardActivity.class);
        // No disconnect reason means the dashboard opened connected to the bridge.
        assertNull(dashboard.getSerializableExtra("disconnect_reason"));
        assertEquals(StandInPairing.MAC_ADDRESS, SystemManager.getInstance().getDefaultSystem().getMacAddress());
        // The configuration came from the paired bridge: integration ID 11 is the area "Living
        // Room".
        assertEquals("Living Room", ProjectManager.getAreaFromIntegrationID(11).getName());
    }

    @Test
    public void noWifiThenNoBridge_userIsToldAndMayRetry() throws Exception {
        // The bridge is stopped first, so nothing answers once Wi-Fi is back.
        home.bridge().stop();
        final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off before the screen starts, so its first dialog is the Wi-Fi alert.
        wifi.setWifiEnabled(false);

        // Without Wi-Fi no discovery starts: the user is asked to turn it on
        final InitialDiscoveryActivity discovery = Robolectric.buildActivity(InitialDiscoveryActivity.class).setup().get();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(discovery.getString(R.string.alert_message_wifi_disabled), shadowOf(alert).getMessage().toString());

        // Wi-Fi on, retry: nothing answers on the network before the discovery times out
        wifi.setWifiEnabled(true);
        // The positive button retries the discovery, now with Wi-Fi on.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, discovery.findViewById(R.id.progress_bar_initial_discovery).getVisibility());
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        // Compared by identity: the wait ends when a different dialog replaces the Wi-Fi alert, or
        // after 30 s.
        while (ShadowAlertDialog.getLatestDialog() == alert && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(discovery.getString(R.string.alert_message_bridge_not_discovered), shadowOf(alert).getMessage().toString());
        assertEquals(View.GONE, discovery.findViewById(R.id.progress_bar_initial_discovery).getVisibility());
        // Nothing started: without a bridge the screen stays put and offers no pairing.
        assertNull(shadowOf(discovery).getNextStartedActivity());
    }
}
