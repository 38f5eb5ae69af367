package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.SettingMenuActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.common.enums.XMLActionToTake;
import com.dradalor.lutronconnect.common.persistence.ProcessorSystemPreferences;
import com.dradalor.lutronconnect.communication.callable.CreateConnectionCallable;
import com.dradalor.lutronconnect.communication.callable.XmlDownloadAndParseCallable;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;
import com.dradalor.lutronconnect.manager.session.GuestSession;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.sharedutils.SecurityUtils;
import com.dradalor.standin.bridge.BridgeStandIn;
import com.dradalor.standin.bridge.StandInPairing;
import com.dradalor.standin.bridge.StandInProject;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.UnaryOperator;

/**
 * A home saved in the app whose bridge is the stand-in on this machine, programmed with the demo
 * project res/raw/ra2_demo: the app is paired with it (its key signed under the bridge's root,
 * both kept as pairing keeps them), the home's address is the stand-in's, and Wi-Fi is on, on the
 * bridge's network (loopback). {@link #unpaired()} leaves out the home: the bridge is only on the
 * network.
 */
public class StandInHome extends ExternalResource {

    /** The integration login the app signs in with. */
    static final String APP_LOGIN_USER = "example_user";

    private final boolean mAcceptAppLogin;
    private final boolean mPaired;
    private final boolean mOfAccount;
    private final UnaryOperator<String> mProject;
    private BridgeStandIn mBridge;
    /**
     * Null when unpaired, since before() returns before a home is saved.
     */
    private ProcessorSystem mSystem;

    public StandInHome() {
        this(true);
    }

    /**
     * @param acceptAppLogin false for a bridge that refuses the app's integration login
     */
    public StandInHome(boolean acceptAppLogin) {
        this(acceptAppLogin, true, false, UnaryOperator.identity());
    }

    /**
     * @param project changes the demo project's XML before the bridge is programmed with it
     */
    public StandInHome(boolean acceptAppLogin, UnaryOperator<String> project) {
        this(acceptAppLogin, true, false, project);
    }

    private StandInHome(boolean acceptAppLogin, boolean paired, boolean ofAccount, UnaryOperator<String> project) {
        mAcceptAppLogin = acceptAppLogin;
        mPaired = paired;
        mOfAccount = ofAccount;
        mProject = project;
    }

    /** The bridge on the phone's network, not paired with the app; no home is saved. */
    public static StandInHome unpaired() {
        return new StandInHome(true, false, false, UnaryOperator.identity());
    }

    /** The home belongs to the signed-in account (remote account mode) instead of local access. */
    public static StandInHome ofAccount() {
        return new StandInHome(true, true, true, UnaryOperator.identity());
    }

    @Override
    protected void before() throws Throwable {
        final Application app = RuntimeEnvironment.getApplication();
        // Installed before anything else so that any use of the "AndroidKeyStore" provider during
        // the rest of setup finds it.
        TestAndroidKeyStore.install();
        EventBusOnTheJvm.allowPrivateSubscribers();
        // mProject edits the demo project's XML before it is parsed, so a test can change what the
        // bridge is programmed with. The default is the identity, which leaves it as it is.
        mBridge = new BridgeStandIn(StandInProject.parse(mProject.apply(readRaw(app, R.raw.ra2_demo))));
        if (mAcceptAppLogin) {
            // Without this the bridge knows no login user, and the app's sign-in is refused.
            mBridge.addLoginUser(APP_LOGIN_USER, "");
        }
        mBridge.start();

        final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        final WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The phone's Wi-Fi address is the bridge's host, so the app finds itself on the bridge's
        // network.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(mBridge.getHost()));
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        // Unpaired: the bridge is reachable, but no certificates, session or home are saved, and
        // mSystem stays null.
        if (!mPaired) {
            return;
        }

        // what pairing leaves behind: the app's key, its certificate from the bridge, the bridge root
        final KeyPair appKeys = SecurityUtils.generateASK();
        final String appCert = mBridge.getCertificates().signAppKey(appKeys.getPublic(), "Dradalor Connect");
        ProcessorSystemPreferences.saveSecureCertificates(appCert, mBridge.getCertificates().getRootCertPem(),
                appKeys.getPrivate(), StandInPairing.MAC_ADDRESS);
        // a home reached on the local network belongs to the guest session (as "local access" starts
        // it), or to the account's
        SessionManager.getInstance().push(mOfAccount ? new AccountSession(app) : new GuestSession(app));
        // Saved with the pairing's MAC address and the bridge's host, and made the default, which
        // is what system() returns.
        SystemManager.getInstance().addOrUpdateSystemAndSetAsDefault(app, null, StandInPairing.MAC_ADDRESS, mBridge.getHost());
        mSystem = SystemManager.getInstance().getDefaultSystem();
    }

    @Override
    protected void after() {
        // TelnetManager is one instance for all tests, so its listeners and socket are cleared
        // before the next test starts.
        TelnetManager.getInstance().clearAllListeners();
        TelnetManager.getInstance().disconnectFromSocket();
        // Stopped last, once the app has dropped its connection to it.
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
        // The callable's return value is not used; TelnetManager's state decides whether the
        // connection worked.
        assertTrue("connected", TelnetManager.getInstance().isConnected());
    }

    /** Connects, then downloads and parses the project as the start-up does. */
    public void connectAndLoad() throws Exception {
        connect();
        // Called on the test thread, so the project is loaded by the time this returns.
        new XmlDownloadAndParseCallable(RuntimeEnvironment.getApplication(), mSystem, null,
                XMLActionToTake.DOWNLOAD_AND_PARSE_XML).call();
    }

    /**
     * Starts the app as a user does: the splash connects to this home, loads its project and opens
     * the dashboard, which is returned shown.
     */
    public ActivityController<DashboardActivity> startApp() throws Exception {
        final SplashScreenActivity splash = DemoHomeSession.startSplash();
        final Intent intent = DemoHomeSession.waitForStartedActivity(splash, DashboardActivity.class);
        // An intent carrying a disconnect_reason extra means the splash could not connect.
        assertFalse("connected", intent.hasExtra("disconnect_reason"));
        final ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        // Runs the work posted during setup before the dashboard is handed back.
        ShadowLooper.idleMainLooper();
        return dashboard;
    }

    /** {@link #startApp()}'s dashboard. */
    public DashboardActivity openFromSplash() throws Exception {
        return startApp().get();
    }

    /** The dashboard's settings menu item opens the settings menu. */
    public static SettingMenuActivity openSettings(DashboardActivity dashboard) {
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        // The settings menu is started for a result, so its intent comes from the next
        // started-for-result activity.
        final SettingMenuActivity settings = Robolectric.buildActivity(SettingMenuActivity.class,
                shadowOf(dashboard).getNextStartedActivityForResult().intent).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /** The settings menu's row of the item, or null when the menu has none. */
    public static View settingsRow(SettingMenuActivity settings, SettingsMenuEnum item) {
        // Laid out first so the menu has bound its rows. Rows are matched by identity against
        // their tag, which holds the menu item.
        final ViewGroup menu = (ViewGroup) layout(settings.getSupportFragmentManager().findFragmentById(R.id.container).getView());
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getTag() == item) {
                return menu.getChildAt(i);
            }
        }
        return null;
    }

    /** Lays a view tree out on a tall phone screen, so that lists bind all their rows. */
    public static View layout(View root) {
        // Exactly 1080 px wide and up to 20000 px tall. With that much room a list binds every
        // row, not only those a phone screen would show.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    /** The shown text view with the text in a (laid out) view tree, or null. */
    public static TextView withText(View view, String text) {
        // isShown() also rejects a view under a hidden parent. contentEquals compares with any
        // CharSequence, spanned or plain.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Depth first: the first match in child order is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a view: the first of it and its parents that reacts to clicks, or its list row. */
    public static void click(View view) {
        // Walks up to the first view that has a click listener or is a direct child of an
        // AdapterView. The view must have such a view above it.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            // A list row reacts through the list's item click, not through a listener of its own.
            final AdapterView<?> list = (AdapterView<?>) view.getParent();
            final int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
        ShadowLooper.idleMainLooper();
    }

    /** The views of a type in a view tree. */
    public static <T extends View> List<T> find(final View view, final Class<T> type) {
        // Holds the view itself, then its descendants in depth-first order.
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
        // Laid out from the root so every row is bound. Unlike the other finders, this one fails
        // instead of returning null.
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
        // Measured on the wall clock because the bridge's replies come from real threads. Idling
        // the main looper alone would not wait for them.
        final long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // A condition that returns null or false keeps the wait going.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            // The 20 ms pause gives the connection threads time to run between tries.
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
            // Decoded once at the end, so a UTF-8 character split across two buffer reads stays
            // whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
