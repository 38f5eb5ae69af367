package com.dradalor.lutronconnect.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dradalor.lutronconnect.bridge.GeofencingTest;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.service.HomeSyncService;
import com.dradalor.standin.bridge.StandInPairing;
import com.dradalor.standin.bridge.StandInRemote;
import com.dradalor.standin.mqtt.MqttBrokerStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home list follows the account: the home paired on the phone over its network, which the
 * account (the account service stand-in) lists as "Quay Loft" with its remote side on the MQTT
 * broker stand-in, and the account's other homes. Signed in from the splash, the dashboard comes
 * up and the home sync service the splash started runs: the paired home gets remote access and
 * the account's name, and a home new to the phone joins its homes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSyncTest {

    @Rule
    public final AccountHome home = new AccountHome();

    @Test
    public void dashboardFromTheSplash_pairedHomeGetsRemoteAccessAndTheAccountsName_newHomeAdded() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Started before the dashboard opens, because the sync service reaches every home through
        // it; the finally block stops it even when an assertion fails.
        final MqttBrokerStandIn broker = new MqttBrokerStandIn();
        broker.start();
        try {
            // Gives the paired home, listed under its pairing MAC address, the account name that
            // is checked after the sync.
            home.cloud().addHome(StandInPairing.MAC_ADDRESS, "Connect", "Quay Loft");
            // every home of the account is reached through the broker (its bridge need not be on it)
            for (String serial : new String[] {StandInPairing.MAC_ADDRESS, StandInAccount.LAKE_HOUSE,
                    StandInAccount.FLAT, "0012AB34CD58"}) {
                home.cloud().setRemoteAccess(serial, new StandInRemote(home.bridge(), broker, serial));
            }
            home.openDashboard();

            // The splash only asks for the service to start; it is built and run by hand from the
            // captured intent.
            final Intent started = GeofencingTest.nextStarted(app, HomeSyncService.class);
            assertNotNull("the home sync service started", started);
            final HomeSyncService sync = Robolectric.buildService(HomeSyncService.class, started).create().startCommand(0, 1).get();
            // The service stopping itself marks the end of the sync; nothing is checked before
            // that.
            StandInHome.waitFor("the sync done", () -> shadowOf(sync).isStoppedBySelf());

            assertTrue("remote access", SystemManager.getInstance().getDefaultSystem().hasRemoteAccess());
            assertEquals("Quay Loft", SystemManager.getInstance().getDefaultSystem().getDisplayName(app));
            boolean added = false;
            for (ProcessorSystem system : SystemManager.getInstance().getSystems()) {
                // MAC addresses are compared without regard to case.
                added |= StandInAccount.LAKE_HOUSE.equalsIgnoreCase(system.getMacAddress());
            }
            assertTrue("the account's other home added", added);
        } finally {
            broker.stop();
        }
    }
}
