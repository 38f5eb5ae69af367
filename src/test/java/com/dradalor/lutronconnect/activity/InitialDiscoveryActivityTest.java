package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.dradalor.bridgesetup.FakeLapBridge;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.bridge.TestAndroidKeyStore;
import com.dradalor.lutronconnect.common.persistence.ProcessorSystemPreferences;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.SecurityUtils;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Local access (A4): from the landing screen's temporary access button, local access finds the
 * one bridge that a stand-in advertises over mDNS on the loopback interface, and goes on to pair
 * with it.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialDiscoveryActivityTest {

    private static final long WAIT_MILLIS = 30000;
    private static final String BRIDGE_MAC = "0A1B2C3D4E5F";

    private JmDNS mAdvertiser;
    private FakeLapBridge mBridge;

    @BeforeClass
    public static void addKeyStoreProvider() {
        // Android provides the "BKS" key store the app's trust provider uses.
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        // and the "AndroidKeyStore" that keeps the pairing keys.
        TestAndroidKeyStore.install();
    }

    @After
    public void tearDown() throws Exception {
        if (mAdvertiser != null) {
            mAdvertiser.close();
        }
        if (mBridge != null) {
            mBridge.close();
        }
    }

    @Test
    public void localAccess_findsBridgeOnWifiAndPairs() throws Exception {
        // The phone's Wi-Fi address is the loopback one, where the bridge stand-in advertises.
        final InetAddress loopback = InetAddress.getByName("127.0.0.1");
        final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(loopback);
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        mAdvertiser = JmDNS.create(loopback, "bridge");
        final Map<String, String> txt = new HashMap<>();
        txt.put("MACADDR", "0a:1b:2c:3d:4e:5f");
        txt.put("DEVCLASS", "08090101");
        txt.put("FW_STATUS", "1");
        txt.put("NW_STATUS", "InternetWorking");
        txt.put("CODEVER", "08.25.17f000");
        mAdvertiser.registerService(ServiceInfo.create(
                RuntimeEnvironment.getApplication().getString(R.string.lcma_bonjour_service_type),
                "Dradalor-" + BRIDGE_MAC, 22, 0, 0, txt));

        // Landing screen: accept the EULA, then temporary access
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        splash.findViewById(R.id.btn_license_accept_all).performClick();
        ShadowLooper.idleMainLooper();
        if (splash.findViewById(R.id.view_usage_data).isShown()) {
            splash.findViewById(R.id.btn_continue).performClick();
            ShadowLooper.idleMainLooper();
        }
        splash.findViewById(R.id.btn_home_screen_temp_access).performClick();
        final TemporaryAccessActivity access = Robolectric.buildActivity(TemporaryAccessActivity.class,
                waitForStartedActivity(splash, TemporaryAccessActivity.class)).setup().get();

        // Local access, then proceed as a guest
        access.findViewById(R.id.tv_local_access).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final InitialDiscoveryActivity discovery = Robolectric.buildActivity(InitialDiscoveryActivity.class,
                waitForStartedActivity(access, InitialDiscoveryActivity.class)).setup().get();

        // The one bridge found goes straight on to pairing
        final Intent connect = waitForStartedActivity(discovery, ConnectBridgeActivity.class);
        final BridgeDiscoveryData bridge = connect.getParcelableExtra("selected_bridge");
        assertEquals(BRIDGE_MAC, bridge.getMacAddress());
        assertEquals("127.0.0.1", bridge.getIPAddress());

        // Pairing: the bridge's pairing port answers under the root the app trusts; once the app
        // asks for the button press, the user presses it
        mBridge = new FakeLapBridge(BRIDGE_MAC, pairingRoot(), (X509Certificate)
                SecurityUtils.getCertificateFromPem(discovery.getString(R.string.root_cert)));
        mBridge.start();
        final ConnectBridgeActivity pairing = Robolectric.buildActivity(ConnectBridgeActivity.class, connect).setup().get();
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!pairing.findViewById(R.id.gif_web_view_connect_bridge).isShown() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(View.INVISIBLE, pairing.findViewById(R.id.tv_connect_bridge_error).getVisibility());
        mBridge.pressButton();

        // Paired: the bridge is the default home at its address, its pairing keys are kept, and
        // the app starts over
        final Intent restart = waitForStartedActivity(pairing, SplashScreenActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        final ProcessorSystem home = SystemManager.getInstance().getDefaultSystem();
        assertEquals(BRIDGE_MAC, home.getMacAddress());
        assertEquals("127.0.0.1", home.getUrl());
        assertEquals(mBridge.getRootCertPem(), ProcessorSystemPreferences.getBridgeCert(BRIDGE_MAC));
        assertNotNull(ProcessorSystemPreferences.getLocalCert(BRIDGE_MAC));
        assertNotNull(ProcessorSystemPreferences.getAppSystemKey(BRIDGE_MAC));
    }

    @Test
    public void noWifiThenNoBridge_userIsToldAndMayRetry() throws Exception {
        final WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        wifi.setWifiEnabled(false);

        // Without Wi-Fi no discovery starts: the user is asked to turn it on
        final InitialDiscoveryActivity discovery = Robolectric.buildActivity(InitialDiscoveryActivity.class).setup().get();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(discovery.getString(R.string.alert_message_wifi_disabled), shadowOf(alert).getMessage().toString());

        // Wi-Fi on, retry: nothing answers on the network before the discovery times out
        wifi.setWifiEnabled(true);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, discovery.findViewById(R.id.progress_bar_initial_discovery).getVisibility());
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (ShadowAlertDialog.getLatestDialog() == alert && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(discovery.getString(R.string.alert_message_bridge_not_discovered), shadowOf(alert).getMessage().toString());
        assertEquals(View.GONE, discovery.findViewById(R.id.progress_bar_initial_discovery).getVisibility());
        assertNull(shadowOf(discovery).getNextStartedActivity());
    }

    /**
     * The key of the root that the app trusts on the pairing port (res/values/certs.xml root_cert).
     */
    private static KeyPair pairingRoot() throws Exception {
        final String pem = new String(InitialDiscoveryActivityTest.class.getResourceAsStream("/pairing/ca.key").readAllBytes(),
                StandardCharsets.US_ASCII);
        final X509Certificate root = (X509Certificate) SecurityUtils.getCertificateFromPem(
                RuntimeEnvironment.getApplication().getString(R.string.root_cert));
        return new KeyPair(root.getPublicKey(), SecurityUtils.getPrivateKeyFromPem(pem));
    }

    /**
     * Runs the main looper until the activity starts the given screen; the discovery reports from
     * its own thread through the main looper.
     */
    private static Intent waitForStartedActivity(final Activity activity, final Class<?> screen) throws InterruptedException {
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            final Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && screen.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }
}
