package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;
import com.dradalor.standin.bridge.StandInPairing;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.security.Security;

/**
 * The pairing screen's error path: a bridge that does not answer shows the error and Retry; Retry
 * reaches the bridge once it answers, and the user is asked to press its button.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectBridgeActivityTest {

    /**
     * The pairing session reports from its own thread, so each wait gives up only after 20
     * seconds.
     */
    private static final long WAIT_MILLIS = 20000;

    @Rule
    public final StandInHome home = StandInHome.unpaired();

    @BeforeClass
    public static void addKeyStoreProvider() {
        // Android provides the "BKS" key store the app's trust provider uses.
        if (Security.getProvider("SC") == null) {
            // Added only when absent, so the provider is registered once however many classes run
            // in the same process.
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @Test
    public void unreachableBridgeShowsErrorAndRetryReachesIt() throws Exception {
        // The bridge is stopped before the screen is built, so the first connection attempt must
        // fail.
        home.bridge().stop();
        final BridgeDiscoveryData bridge = new BridgeDiscoveryData();
        // The bridge's MAC must match the one in the expected button prompt below.
        bridge.setMacAddress(StandInPairing.MAC_ADDRESS);
        bridge.setIPAddress(home.bridge().getHost());
        final ConnectBridgeActivity pairing = Robolectric.buildActivity(ConnectBridgeActivity.class,
                new Intent().putExtra("selected_bridge", bridge)).setup().get();

        // Nothing answers on the pairing port
        waitUntilShown(pairing, R.id.tv_connect_bridge_retry);
        assertEquals(View.VISIBLE, pairing.findViewById(R.id.tv_connect_bridge_error).getVisibility());

        // The bridge is up: connected, the user is asked to press its button
        home.bridge().start();
        pairing.findViewById(R.id.tv_connect_bridge_retry).performClick();
        // Retry hides itself at once, before the new attempt has an answer.
        assertEquals(View.INVISIBLE, pairing.findViewById(R.id.tv_connect_bridge_retry).getVisibility());
        waitUntilShown(pairing, R.id.gif_web_view_connect_bridge);
        assertEquals(View.INVISIBLE, pairing.findViewById(R.id.tv_connect_bridge_error).getVisibility());
        assertEquals(pairing.getString(R.string.tap_button_on_bridge, StandInPairing.MAC_ADDRESS),
                ((TextView) pairing.findViewById(R.id.tv_connect_bridge)).getText().toString());
    }

    /**
     * Runs the main looper until the view shows; the setup session reports from its own thread.
     */
    private static void waitUntilShown(final ConnectBridgeActivity pairing, final int viewId) throws InterruptedException {
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!pairing.findViewById(viewId).isShown()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(pairing.getResources().getResourceEntryName(viewId) + " not shown");
            }
            ShadowLooper.idleMainLooper();
            // The sleep lets the session thread run between passes of the main looper.
            Thread.sleep(50);
        }
    }
}
