package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dradalor.lutronconnect.communication.callable.CreateConnectionCallable;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.TelnetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;

/**
 * The app connects to the saved home over its own connection path (TLS to the address stored
 * for the home, the app's login, the pcap permission query), downloads the project XML from the
 * bridge and parses it into the home's database.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectToSavedHomeTest {

    @Rule
    public final StandInHome home = new StandInHome();

    @Test
    public void connectsLogsInAndLoadsTheHome() throws Exception {
        home.connectAndLoad();

        assertTrue(TelnetManager.getInstance().isConnected());
        assertTrue("login is completed by the permission query", home.bridge().getReceivedCommands().contains("pcap"));
        assertTrue(ProjectManager.getInstance().getDefaultProject().isLoaded());
        // 11, 12 and 16 are integration IDs in the home's project XML. The names prove the
        // downloaded XML was parsed into the database.
        assertEquals("Living Room", ProjectManager.getAreaFromIntegrationID(11).getName());
        assertEquals("Ceiling Lights", ProjectManager.getLightFromIntegrationID(12).getName());
        assertEquals("Living Room Keypad", ProjectManager.getDeviceFromIntegrationID(16).getName());
    }

    @Test
    public void projectSentInPacketsIsJoined() throws Exception {
        // Packets of 4000 split the project XML into several parts. Light 29 is parsed only if the
        // parts are joined before parsing.
        home.bridge().setProjectXmlPacketSize(4000);

        home.connectAndLoad();

        assertEquals("Porch", ProjectManager.getLightFromIntegrationID(29).getName());
    }

    @Test
    public void bridgeOfAnOlderProtocolIsRefused() throws Exception {
        // 0.9 is below the protocol the login accepts. The version check happens before the pcap
        // query.
        home.bridge().setProtocolVersion(0.9f);

        try {
            new CreateConnectionCallable().call();
            fail("connected to a bridge of an older protocol");
        } catch (ConnectException expected) {
            // the connection race found no usable bridge
        }
        assertFalse(TelnetManager.getInstance().isConnected());
        assertFalse("login stops at the version check", home.bridge().getReceivedCommands().contains("pcap"));
    }
}
