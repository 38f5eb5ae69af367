package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dradalor.bridgesetup.FakeLapBridge;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;
import com.dradalor.sharedutils.SecurityUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;

/**
 * The pairing screen's error path: a bridge that is not there, or whose pairing port answers under
 * a root the app does not trust, shows the error and Retry; Retry reaches the bridge once it
 * answers under the trusted root, and the user is asked to press its button.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectBridgeActivityTest {

    private static final long WAIT_MILLIS = 20000;
    private static final String BRIDGE_MAC = "0A1B2C3D4E5F";

    private FakeLapBridge mBridge;

    @BeforeClass
    public static void addKeyStoreProvider() {
        // Android provides the "BKS" key store the app's trust provider uses.
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @After
    public void tearDown() throws Exception {
        if (mBridge != null) {
            mBridge.close();
        }
    }

    @Test
    public void unreachableOrUntrustedBridgeShowsErrorAndRetryReachesTrustedOne() throws Exception {
        final BridgeDiscoveryData bridge = new BridgeDiscoveryData();
        bridge.setMacAddress(BRIDGE_MAC);
        bridge.setIPAddress("127.0.0.1");
        final ConnectBridgeActivity pairing = Robolectric.buildActivity(ConnectBridgeActivity.class,
                new Intent().putExtra("selected_bridge", bridge)).setup().get();

        // Nothing answers on the pairing port
        waitUntilShown(pairing, R.id.tv_connect_bridge_retry);
        assertEquals(View.VISIBLE, pairing.findViewById(R.id.tv_connect_bridge_error).getVisibility());

        // A pairing port under a root of its own is refused
        mBridge = new FakeLapBridge(BRIDGE_MAC, SecurityUtils.generateASK(), null);
        mBridge.start();
        retry(pairing);
        waitUntilShown(pairing, R.id.tv_connect_bridge_retry);
        mBridge.close();

        // The bridge under the trusted root: connected, the user is asked to press its button
        final X509Certificate root = (X509Certificate) SecurityUtils.getCertificateFromPem(pairing.getString(R.string.root_cert));
        final String keyPem = new String(getClass().getResourceAsStream("/pairing/ca.key").readAllBytes(), StandardCharsets.US_ASCII);
        mBridge = new FakeLapBridge(BRIDGE_MAC, new KeyPair(root.getPublicKey(), SecurityUtils.getPrivateKeyFromPem(keyPem)), root);
        mBridge.start();
        retry(pairing);
        waitUntilShown(pairing, R.id.gif_web_view_connect_bridge);
        assertEquals(View.INVISIBLE, pairing.findViewById(R.id.tv_connect_bridge_error).getVisibility());
        assertEquals(pairing.getString(R.string.tap_button_on_bridge, BRIDGE_MAC),
                ((TextView) pairing.findViewById(R.id.tv_connect_bridge)).getText().toString());
    }

    private static void retry(final ConnectBridgeActivity pairing) {
        pairing.findViewById(R.id.tv_connect_bridge_retry).performClick();
        assertEquals(View.INVISIBLE, pairing.findViewById(R.id.tv_connect_bridge_retry).getVisibility());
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
            Thread.sleep(50);
        }
    }
}
