package com.dradalor.lutronconnect.bridge;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.StandInAccount;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.standin.bridge.BridgeStandIn;
import com.dradalor.standin.bridge.StandInProject;
import com.dradalor.standin.bridge.StandInRemote;
import com.dradalor.standin.mqtt.MqttBrokerStandIn;

import org.robolectric.RuntimeEnvironment;

/**
 * The account service stand-in whose home "Flat" is reached from outside its network: its bridge,
 * the stand-in programmed with the demo project res/raw/ra2_demo, answers through the MQTT broker
 * stand-in (its remote side tied to the home), and the phone is off the home's network (Wi-Fi off).
 */
public class RemoteHome extends StandInAccount {

    private BridgeStandIn mBridge;
    private MqttBrokerStandIn mBroker;
    private StandInRemote mRemote;

    @Override
    protected void before() throws Throwable {
        // The account's setup runs before the bridge and broker are built here.
        super.before();
        final Application app = RuntimeEnvironment.getApplication();
        TestAndroidKeyStore.install();
        EventBusOnTheJvm.allowPrivateSubscribers();
        mBridge = new BridgeStandIn(StandInProject.parse(StandInHome.readRaw(app, R.raw.ra2_demo)));
        mBridge.addLoginUser(StandInHome.APP_LOGIN_USER, "");
        mBridge.start();
        mBroker = new MqttBrokerStandIn();
        mBroker.start();
        // The bridge and broker are started first; the remote side ties both to FLAT.
        mRemote = new StandInRemote(mBridge, mBroker, FLAT);
        mRemote.start();
        // Only FLAT gets remote access, so other homes of the account have none. Turning Wi-Fi off
        // next keeps the app off the home's network.
        cloud().setRemoteAccess(FLAT, mRemote);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
    }

    @Override
    protected void after() {
        // TelnetManager is a singleton that outlives the test. Its listeners and socket are
        // cleared so the next test starts unconnected.
        TelnetManager.getInstance().clearAllListeners();
        TelnetManager.getInstance().disconnectFromSocket();
        mBridge.stop();
        mRemote.stop();
        mBroker.stop();
        super.after();
    }

    public BridgeStandIn bridge() {
        return mBridge;
    }

    /** The bridge's remote side: stopped, the bridge is offline to the app. */
    public StandInRemote remote() {
        return mRemote;
    }
}
