package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dradalor.lutronconnect.communication.callable.CreateConnectionCallable;
import com.dradalor.lutronconnect.manager.TelnetManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;

/**
 * A bridge that refuses the app's integration login: the connection is not made and nothing
 * beyond the login is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class BadLoginTest {

    /**
     * Built with false: the home's bridge refuses the app's login.
     */
    @Rule
    public final StandInHome home = new StandInHome(false);

    @Test
    public void refusedLoginLeavesTheAppDisconnected() throws Exception {
        try {
            // The call must end in ConnectException. Returning normally means a connection was
            // made.
            new CreateConnectionCallable().call();
            fail("connected although the bridge refused the login");
        } catch (ConnectException expected) {
            // no candidate of the connection race logged in
        }
        assertFalse(TelnetManager.getInstance().isConnected());
        // pcap is sent only after a login succeeds (see ConnectToSavedHomeTest), so its absence
        // shows nothing went past the login.
        assertFalse(home.bridge().getReceivedCommands().contains("pcap"));
    }
}
