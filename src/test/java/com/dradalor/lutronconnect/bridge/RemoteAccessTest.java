package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.dradalor.cloudthings.models.BrokerModel;
import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.dao.converter.CloudRemoteCredToDaoConverter;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;
import com.dradalor.lutronconnect.popover.PopoverZoneGridCell;
import com.dradalor.sharedutils.SecurityUtils;
import com.dradalor.sharedutils.parser.ParserFactory;
import com.dradalor.standin.bridge.BridgeStandIn;
import com.dradalor.standin.bridge.StandInProject;
import com.dradalor.standin.bridge.StandInRemote;
import com.dradalor.standin.mqtt.MqttBrokerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * A3/A5/A8 through the cloud: the account's chosen home, whose remote credentials (the broker entry
 * of a provisioning reply) the app has stored, opens from the splash with the app off the home's
 * network, over the broker stand-in to the bridge stand-in's remote side, and a light set there
 * reaches the bridge; a bridge that is offline leaves the home unconnected.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessTest {

    private static final String SERIAL = "0012AB34CD57";
    private static final int CEILING_LIGHTS = 12;

    private BridgeStandIn mBridge;
    private MqttBrokerStandIn mBroker;
    private StandInRemote mRemote;

    @Before
    public void chosenAccountHomeOffItsNetwork() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        TestAndroidKeyStore.install();
        EventBusOnTheJvm.allowPrivateSubscribers();
        mBridge = new BridgeStandIn(StandInProject.parse(StandInHome.readRaw(app, R.raw.ra2_demo)));
        mBridge.addLoginUser(StandInHome.APP_LOGIN_USER, "");
        mBridge.start();
        mBroker = new MqttBrokerStandIn();
        mBroker.start();
        mRemote = new StandInRemote(mBridge, mBroker, SERIAL);
        mRemote.start();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);

        // signed in, the home chosen: its credentials stored as the app stores a provisioning reply
        SessionManager.getInstance().push(new AccountSession(app));
        SystemManager.getInstance().storeAccessToken("token-1");
        final BrokerModel broker = (BrokerModel) ParserFactory.getJsonParser()
                .parse(mRemote.brokerFor("app-1").toString(), BrokerModel.class);
        SystemManager.getInstance().addOrUpdateSystemAndSetAsDefault(app, Collections.singletonList(
                CloudRemoteCredToDaoConverter.toDao(broker, SecurityUtils.generateASK().getPrivate())), SERIAL, null);
    }

    @After
    public void stop() {
        TelnetManager.getInstance().clearAllListeners();
        TelnetManager.getInstance().disconnectFromSocket();
        mBridge.stop();
        if (mRemote != null) {
            mRemote.stop();
        }
        if (mBroker != null) {
            mBroker.stop();
        }
    }

    @Test
    public void homeOpensOverTheCloudAndALightSetThereReachesTheBridge() throws Exception {
        final Intent dashboardIntent = DemoHomeSession.waitForStartedActivity(startSplash(), DashboardActivity.class);
        assertFalse("connected", dashboardIntent.hasExtra("disconnect_reason"));
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, dashboard.findViewById(R.id.homeglance_error_view).getVisibility());

        final PopoverZoneGridCell cell = new PopoverZoneGridCell(new ContextThemeWrapper(dashboard, R.style.AppTheme),
                ProjectManager.getLightFromIntegrationID(CEILING_LIGHTS), 0);
        final TextView levelText = cell.findViewById(R.id.zone_level_text);
        cell.findViewById(R.id.dimmed_zonecontrol_on_button).performClick();
        StandInHome.waitFor("the bridge's level", () -> Float.valueOf(100f).equals(mBridge.getLevel(CEILING_LIGHTS)));
        StandInHome.waitFor("the bridge's report", () -> dashboard.getString(R.string.on).contentEquals(levelText.getText()));
    }

    @Test
    public void offlineBridgeLeavesTheHomeUnconnected() throws Exception {
        mRemote.stop();

        final Intent dashboardIntent = DemoHomeSession.waitForStartedActivity(startSplash(), DashboardActivity.class);
        assertEquals(ConnectivityErrorEnum.NO_CONNECTION, dashboardIntent.getSerializableExtra("disconnect_reason"));
        assertFalse(TelnetManager.getInstance().isConnected());
    }

    /** The splash as a user opens the app: the EULA (and the usage data choice where asked) accepted. */
    private static SplashScreenActivity startSplash() {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        splash.findViewById(R.id.btn_license_accept_all).performClick();
        ShadowLooper.idleMainLooper();
        if (splash.findViewById(R.id.view_usage_data).getVisibility() == View.VISIBLE) {
            splash.findViewById(R.id.btn_continue).performClick();
            ShadowLooper.idleMainLooper();
        }
        return splash;
    }
}
