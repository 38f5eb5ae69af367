package com.dradalor.bridgesetup;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.dradalor.bridgesetup.enums.PairingRoleEnum;
import com.dradalor.bridgesetup.helper.BridgePairer;
import com.dradalor.bridgesetup.interfaces.ITrustProvider;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.DeviceFinderTypeEnum;
import com.dradalor.sharedutils.SecurityUtils;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Drives BridgeSetupSession through the real setup states and BridgePairer against a stand-in
 * for the bridge's pairing port on 127.0.0.1, replying to the callbacks the way
 * ConnectBridgeActivity does.
 */
@RunWith(RobolectricTestRunner.class)
// A plain Application: the session needs no more of the app.
@Config(application = Application.class)
public class BridgeSetupSessionTest {
    private static final String BRIDGE_MAC = "0A1B2C3D4E5F";
    private static final long WAIT_SECONDS = 20;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final Events mEvents = new Events();
    private FakeLapBridge mBridge;
    private BridgeSetupSession mSession;

    @BeforeClass
    public static void addKeyStoreProvider() {
        // Android provides the "BKS" key store the app's trust providers use.
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    @After
    public void tearDown() throws Exception {
        if (mSession != null) {
            mSession.cancel();
        }
        if (mBridge != null) {
            mBridge.close();
        }
    }

    @Test
    public void pairsWithBridgeAndCompletesSetup() throws Exception {
        mBridge = new FakeLapBridge(BRIDGE_MAC);
        mBridge.start();
        mSession = newSession(null);

        mSession.connect();
        mEvents.expect("LAPConnectionEstablished");
        mSession.elevate();
        mBridge.pressButton();
        mEvents.expect("elevatedPermissionsGranted");
        mSession.pair();
        mEvents.expect("paired");
        // Not signed in, so the account association is skipped.
        mSession.skipAssociateAccount();
        mEvents.expect("setupComplete");

        BridgeSetupOutput output = mEvents.mOutput;
        assertEquals(BRIDGE_MAC, output.getMacAddress());
        PairingOutput pairing = output.getPairingOutput();
        assertEquals(mBridge.getRootCertPem(), pairing.getBridgeRootCert());
        X509Certificate appCert = (X509Certificate) SecurityUtils.getCertificateFromPem(pairing.getAppLocalCert());
        appCert.verify(mBridge.getRootCert().getPublicKey());
        assertEquals(pairing.getAppSystemKeyPair().getPublic(), appCert.getPublicKey());
    }

    @Test
    public void failedConnectReportsOtherErrorAndRetryConnects() throws Exception {
        mBridge = new FakeLapBridge(BRIDGE_MAC);
        mSession = newSession(BRIDGE_MAC);

        // Nothing answers on the pairing port.
        mSession.connect();
        mEvents.expect("onError");
        assertEquals(BridgeSetupSession.Error.OtherError, mEvents.mError);

        // The session is back in Idle; a retry reaches the bridge once it is up.
        mBridge.start();
        mSession.connect();
        mEvents.expect("LAPConnectionEstablished");
    }

    @Test
    public void connectWithoutWifiReportsNoWifiConnected() throws Exception {
        ((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        mBridge = new FakeLapBridge(BRIDGE_MAC);
        mSession = newSession(BRIDGE_MAC);

        mSession.connect();
        mEvents.expect("onError");
        assertEquals(BridgeSetupSession.Error.NoWifiConnected, mEvents.mError);
    }

    private BridgeSetupSession newSession(String macAddress) throws Exception {
        return BridgeSetupManager.getInstance().newSession(mContext, mEvents, PairingRoleEnum.Admin,
                new DeviceFinderTypeEnum[]{DeviceFinderTypeEnum.CONNECT}, "127.0.0.1", macAddress, null,
                new BridgePairer(new AppIdentity()), null, null, null);
    }

    /**
     * The app's identity on the pairing port: a client key and certificate, trusting the stand-in
     * bridge's root.
     */
    private class AppIdentity implements ITrustProvider {
        private final KeyPair mKeyPair = SecurityUtils.generateASK();
        private final X509Certificate mCert = SecurityUtils.generateSignedCertificate("App", mKeyPair);

        AppIdentity() throws Exception {
        }

        @Override
        public KeyStore getKeyStore() {
            try {
                KeyStore keyStore = KeyStore.getInstance("BKS");
                keyStore.load(null);
                keyStore.setKeyEntry("app", mKeyPair.getPrivate(), null, getLeafCertChain());
                keyStore.setCertificateEntry("bridge", getRootCert());
                return keyStore;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Certificate[] getLeafCertChain() {
            return new Certificate[]{mCert};
        }

        @Override
        public Certificate getRootCert() {
            return mBridge.getRootCert();
        }

        @Override
        public PrivateKey getPrivateKey() {
            return mKeyPair.getPrivate();
        }

        @Override
        public void setRootCert(Certificate cert) {
        }
    }

    /**
     * Records the listener calls in order.
     */
    private static class Events implements BridgeSetupListener {
        private final LinkedBlockingQueue<String> mCalls = new LinkedBlockingQueue<>();
        volatile BridgeSetupOutput mOutput;
        volatile BridgeSetupSession.Error mError;

        void expect(String call) throws InterruptedException {
            assertEquals(call, mCalls.poll(WAIT_SECONDS, TimeUnit.SECONDS));
        }

        @Override public void LAPConnectionEstablished() { mCalls.add("LAPConnectionEstablished"); }
        @Override public void elevatedPermissionsGranted() { mCalls.add("elevatedPermissionsGranted"); }
        @Override public void paired() { mCalls.add("paired"); }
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
            mOutput = bridgeSetupOutput;
            mCalls.add("setupComplete");
        }

        @Override
        public void onError(BridgeSetupSession.Error error) {
            mError = error;
            mCalls.add("onError");
        }
    }
}
