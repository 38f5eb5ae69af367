/*
 * Runs BridgeSetupSession end to end under Robolectric against the bridge of the StandInHome rule,
 * which starts unpaired. Each test builds a session through newSession, calls its steps in order
 * and waits on Events. Events turns each listener callback into its name in a queue, so expect can
 * check the exact sequence with a timeout. setupComplete and onError also keep their argument for
 * later asserts. tearDown cancels whatever session a test left.
 */
package com.dradalor.bridgesetup;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.dradalor.bridgesetup.enums.PairingRoleEnum;
import com.dradalor.bridgesetup.helper.BridgePairer;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.helper.TLSTrustProvider;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.DeviceFinderTypeEnum;
import com.dradalor.sharedutils.SecurityUtils;
import com.dradalor.standin.bridge.StandInCertificates;
import com.dradalor.standin.bridge.StandInPairing;

import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Drives BridgeSetupSession through the real setup states and BridgePairer, with the app's own
 * identity, against the bridge stand-in's pairing port on 127.0.0.1, replying to the callbacks the
 * way ConnectBridgeActivity does.
 */
@RunWith(RobolectricTestRunner.class)
// A plain Application: the session needs no more of the app.
@Config(application = Application.class)
public class BridgeSetupSessionTest {
    /**
     * Limit for each expected callback; after it poll returns null and the assert fails on the
     * expected name against null.
     */
    private static final long WAIT_SECONDS = 20;

    /**
     * A JUnit rule field must be public; home.bridge() supplies the host, the pairing button and
     * the certificates.
     */
    @Rule
    public final StandInHome home = StandInHome.unpaired();

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Events mEvents = new Events();
    private BridgeSetupSession mSession;

    /**
     * Runs once before all tests; the null check keeps the provider from being registered twice.
     */
    @BeforeClass
    public static void addKeyStoreProvider() {
        // Android provides the "BKS" key store the app's trust providers use.
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Runs after each test, passed or failed, so no session keeps working into the next test.
     */
    @After
    public void tearDown() {
        // Null when a test failed before newSession, e.g. in the Wi-Fi call of
        // connectWithoutWifiReportsNoWifiConnected.
        if (mSession != null) {
            mSession.cancel();
        }
    }

    @Test
    public void pairsWithBridgeAndCompletesSetup() throws Exception {
        // A null MAC address gets through to setupComplete here, unlike the mismatching one in
        // otherBridgeAtTheAddressReportsOtherError.
        mSession = newSession(null);

        mSession.connect();
        mEvents.expect("LAPConnectionEstablished");
        mSession.elevate();
        // The button press comes after elevate() and before the grant is awaited, so
        // elevatedPermissionsGranted follows the press.
        home.bridge().getPairing().pressButton();
        mEvents.expect("elevatedPermissionsGranted");
        mSession.pair();
        mEvents.expect("paired");
        // Not signed in, so the account association is skipped.
        mSession.skipAssociateAccount();
        mEvents.expect("setupComplete");

        BridgeSetupOutput output = mEvents.mOutput;
        // The output must carry the MAC address the bridge reports while pairing.
        assertEquals(StandInPairing.MAC_ADDRESS, output.getMacAddress());
        PairingOutput pairing = output.getPairingOutput();
        StandInCertificates bridgeCertificates = home.bridge().getCertificates();
        assertEquals(bridgeCertificates.getRootCertPem(), pairing.getBridgeRootCert());
        // verify throws unless the app certificate from pairing was signed by the bridge's root
        // key, failing the test.
        X509Certificate appCert = (X509Certificate) SecurityUtils.getCertificateFromPem(pairing.getAppLocalCert());
        appCert.verify(bridgeCertificates.getRootCert().getPublicKey());
        // The signed certificate must hold the public key of the app key pair the session returns.
        assertEquals(pairing.getAppSystemKeyPair().getPublic(), appCert.getPublicKey());
        // Exactly one pairing recorded at the bridge, so the flow paired only once.
        assertEquals(1, bridgeCertificates.getPairingCount());
    }

    @Test
    public void otherBridgeAtTheAddressReportsOtherError() throws Exception {
        // A MAC address that is not the bridge's: the first callback after connect must be
        // onError, before LAPConnectionEstablished.
        mSession = newSession("0A1B2C3D4E5F");

        mSession.connect();
        mEvents.expect("onError");
        assertEquals(BridgeSetupSession.Error.OtherError, mEvents.mError);
    }

    @Test
    public void connectWithoutWifiReportsNoWifiConnected() throws Exception {
        ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // Wi-Fi was turned off just above, so even the bridge's own MAC address ends in
        // NoWifiConnected.
        mSession = newSession(StandInPairing.MAC_ADDRESS);

        mSession.connect();
        mEvents.expect("onError");
        assertEquals(BridgeSetupSession.Error.NoWifiConnected, mEvents.mError);
    }

    private BridgeSetupSession newSession(String macAddress) {
        // Admin role, the CONNECT finder only, the bridge host, the expected MAC and a
        // BridgePairer with the app's TLS trust provider; mEvents receives every callback, and the
        // null arguments stay unset for these tests.
        return BridgeSetupManager.getInstance().newSession(mContext, mEvents, PairingRoleEnum.Admin,
                new DeviceFinderTypeEnum[]{DeviceFinderTypeEnum.CONNECT}, home.bridge().getHost(), macAddress, null,
                new BridgePairer(new TLSTrustProvider(mContext)), null, null, null);
    }

    /**
     * Records the listener calls in order.
     */
    private static class Events implements BridgeSetupListener {
        /**
         * A blocking queue lets the test thread wait in poll while callbacks arrive from other
         * threads.
         */
        private final LinkedBlockingQueue<String> mCalls = new LinkedBlockingQueue<>();
        /**
         * Volatile because it is written in the callback and read by the test thread after expect
         * returns.
         */
        volatile BridgeSetupOutput mOutput;
        volatile BridgeSetupSession.Error mError;

        void expect(String call) throws InterruptedException {
            // poll removes one call, waiting up to WAIT_SECONDS; a different name, or null on
            // timeout, fails the assert.
            assertEquals(call, mCalls.poll(WAIT_SECONDS, TimeUnit.SECONDS));
        }

        @Override public void LAPConnectionEstablished() { mCalls.add("LAPConnectionEstablished"); }
        @Override public void elevatedPermissionsGranted() { mCalls.add("elevatedPermissionsGranted"); }
        @Override public void paired() { mCalls.add("paired"); }
        /**
         * This callback and the others below only record their names, so any unexpected one breaks
         * the next expect.
         */
        @Override public void showIntegrationNotification(String macAddress, String token) { mCalls.add("showIntegrationNotification"); }
        @Override public void accountWiped() { mCalls.add("accountWiped"); }
        @Override public void organizationWiped() { mCalls.add("organizationWiped"); }
        @Override public void bridgeAlreadyAssociated() { mCalls.add("bridgeAlreadyAssociated"); }
        @Override public void otherAssociationIssue() { mCalls.add("otherAssociationIssue"); }
        @Override public void unknownManufacturingBridgeFound() { mCalls.add("unknownManufacturingBridgeFound"); }
        @Override public void powerCycleRequired() { mCalls.add("powerCycleRequired"); }
        @Override public void waitForUpdateRequired(long timeToWaitMillis) { mCalls.add("waitForUpdateRequired"); }
        @Override public void updateTroubleshootingComplete() { mCalls.add("updateTroubleshootingComplete"); }

        @Override
        public void setupComplete(BridgeSetupOutput bridgeSetupOutput) {
            // Stored before the name is queued, so it is already set once expect("setupComplete")
            // returns.
            mOutput = bridgeSetupOutput;
            mCalls.add("setupComplete");
        }

        @Override
        public void onError(BridgeSetupSession.Error error) {
            // Stored before the name is queued, so the assert after expect("onError") sees it.
            mError = error;
            mCalls.add("onError");
        }
    }
}
