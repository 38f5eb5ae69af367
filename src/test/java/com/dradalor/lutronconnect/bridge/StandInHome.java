package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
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
     * Starts the app as a user does: the splash connects to this home, loads its project and opens
     * the dashboard, which is returned shown.
     */
    public ActivityController<DashboardActivity> startApp() throws Exception {
        final SplashScreenActivity splash = DemoHomeSession.startApp();
        final Intent intent = DemoHomeSession.waitForStartedActivity(splash, DashboardActivity.class);
        assertFalse("connected", intent.hasExtra("disconnect_reason"));
        final ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return dashboard;
    }

    /** Lays a screen's views out on a phone-sized screen, so that lists bind their rows. */
    public static View layout(final View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    /** The views of a type in a view tree. */
    public static <T extends View> List<T> find(final View view, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /** The child of a list (laid out) that shows the text. */
    public static View row(final ViewGroup list, final String text) {
        layout(list.getRootView());
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView view : find(list.getChildAt(i), TextView.class)) {
                if (text.contentEquals(view.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no row " + text);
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

    private static String readRaw(Context context, int id) throws IOException {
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
