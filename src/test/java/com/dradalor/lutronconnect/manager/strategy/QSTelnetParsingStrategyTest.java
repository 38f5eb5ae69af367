package com.dradalor.lutronconnect.manager.strategy;

import static org.junit.Assert.assertEquals;

import com.dradalor.lutronconnect.listener.GreenModeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * B11: the bridge's energy-saving ("green") mode reports reach the app's green-mode receivers
 * with the mode's integration ID and step. There is no screen for it in the app, so this is the
 * deepest point the job reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class QSTelnetParsingStrategyTest {

    @Test
    public void greenModeReports_reachTheReceivers() {
        final List<String> received = new ArrayList<>();
        final GreenModeReceiver receiver = (integrationId, level) -> received.add(integrationId + ":" + level);
        final QSTelnetParsingStrategy strategy = new QSTelnetParsingStrategy();

        // Two reports in one packet, between other traffic
        strategy.parseForGreenModesUpdate("~OUTPUT,12,1,100.00\r\n~MODE,40,1,2\r\n~MODE,41,1,1\r\n",
                Collections.singletonList(receiver));
        assertEquals(List.of("40:2", "41:1"), received);

        // Other traffic, or a short mode line, reports nothing
        received.clear();
        strategy.parseForGreenModesUpdate("~OUTPUT,12,1,0.00\r\n", Collections.singletonList(receiver));
        strategy.parseForGreenModesUpdate("~MODE,40\r\n", Collections.singletonList(receiver));
        assertEquals(List.of(), received);
    }
}
