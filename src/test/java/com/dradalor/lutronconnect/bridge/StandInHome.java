package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.enums.XMLActionToTake;
import com.dradalor.lutronconnect.common.persistence.ProcessorSystemPreferences;
import com.dradalor.lutronconnect.communication.callable.CreateConnectionCallable;
import com.dradalor.lutronconnect.communication.callable.XmlDownloadAndParseCallable;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.session.GuestSession;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.SecurityUtils;
import com.dradalor.standin.bridge.BridgeStandIn;
import com.dradalor.standin.bridge.StandInProject;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.concurrent.Callable;

/**
 * A home saved in the app whose bridge is the stand-in on this machine, programmed with the demo
 * project res/raw/ra2_demo: the app is paired with it (its key signed under the bridge's root,
 * both kept as pairing keeps them), the home's address is the stand-in's, and Wi-Fi is on.
 */
public class StandInHome extends ExternalResource {

    /** The integration login the app signs in with. */
    static final String APP_LOGIN_USER = "example_user";
    static final String MAC = "02:00:5e:10:00:01";

    private final boolean mAcceptAppLogin;
    private BridgeStandIn mBridge;
    private ProcessorSystem mSystem;

    public StandInHome() {
        this(true);
    }

    /**
     * @param acceptAppLogin false for a bridge that refuses the app's integration login
     */
    public StandInHome(boolean acceptAppLogin) {
        mAcceptAppLogin = acceptAppLogin;
    }

    @Override
    protected void before() throws Throwable {
        final Application app = RuntimeEnvironment.getApplication();
        TestAndroidKeyStore.install();
        EventBusOnTheJvm.allowPrivateSubscribers();
        mBridge = new BridgeStandIn(StandInProject.parse(readRaw(app, R.raw.ra2_demo)));
        if (mAcceptAppLogin) {
            mBridge.addLoginUser(APP_LOGIN_USER, "");
        }
        mBridge.start();

        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);

        // what pairing leaves behind: the app's key, its certificate from the bridge, the bridge root
        final KeyPair appKeys = SecurityUtils.generateASK();
        final String appCert = mBridge.getCertificates().signAppKey(appKeys.getPublic(), "Dradalor Connect");
        ProcessorSystemPreferences.saveSecureCertificates(appCert, mBridge.getCertificates().getRootCertPem(),
                appKeys.getPrivate(), MAC);
        // a home reached on the local network belongs to the guest session (as "local access" starts it)
        SessionManager.getInstance().push(new GuestSession(app));
        SystemManager.getInstance().addOrUpdateSystemAndSetAsDefault(app, null, MAC, mBridge.getHost());
        mSystem = SystemManager.getInstance().getDefaultSystem();
    }

    @Override
    protected void after() {
        TelnetManager.getInstance().clearAllListeners();
        TelnetManager.getInstance().disconnectFromSocket();
        mBridge.stop();
    }

    public BridgeStandIn bridge() {
        return mBridge;
    }

    public ProcessorSystem system() {
        return mSystem;
    }

    /** Connects as the start-up does (CreateConnectionCallable). */
    public void connect() throws Exception {
        new CreateConnectionCallable().call();
        assertTrue("connected", TelnetManager.getInstance().isConnected());
    }

    /** Connects, then downloads and parses the project as the start-up does. */
    public void connectAndLoad() throws Exception {
        connect();
        new XmlDownloadAndParseCallable(RuntimeEnvironment.getApplication(), mSystem, null,
                XMLActionToTake.DOWNLOAD_AND_PARSE_XML).call();
    }

    /**
     * Runs the main looper until the condition holds (replies from the bridge arrive on the
     * connection's threads and reach the screens through the main looper); fails after 15 s.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static String readRaw(Context context, int id) throws IOException {
        try (InputStream in = context.getResources().openRawResource(id)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
