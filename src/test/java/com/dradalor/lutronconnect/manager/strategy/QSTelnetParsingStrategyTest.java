package com.dradalor.lutronconnect.manager.strategy;

import static org.junit.Assert.assertEquals;

import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusHeaderUpdateEvent;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.listener.GreenModeReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The bridge's energy-saving ("green") mode reports reach the app's green-mode receivers
 * with the mode's integration ID and step. There is no screen for it in the app, so this is the
 * deepest point the job reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class QSTelnetParsingStrategyTest {

    @Test
    public void greenModeReports_reachTheReceivers() {
        final List<String> received = new ArrayList<>();
        // Each report is recorded as "id:level", so the calls' order and contents compare as one
        // list.
        final GreenModeReceiver receiver = (integrationId, level) -> received.add(integrationId + ":" + level);
        final QSTelnetParsingStrategy strategy = new QSTelnetParsingStrategy();

        // Two reports in one packet, between other traffic
        strategy.parseForGreenModesUpdate("~OUTPUT,12,1,100.00\r\n~MODE,40,1,2\r\n~MODE,41,1,1\r\n",
                Collections.singletonList(receiver));
        // Only the two ~MODE lines report, in packet order; the ~OUTPUT line before them yields
        // nothing.
        assertEquals(List.of("40:2", "41:1"), received);

        // Other traffic, or a short mode line, reports nothing
        received.clear();
        strategy.parseForGreenModesUpdate("~OUTPUT,12,1,0.00\r\n", Collections.singletonList(receiver));
        // A ~MODE line with only the integration ID has no step, so it must give no report.
        strategy.parseForGreenModesUpdate("~MODE,40\r\n", Collections.singletonList(receiver));
        assertEquals(List.of(), received);
    }

    @Test
    public void batteryHeaderFollowedByThePrompt_isPosted() {
        final HeaderSubscriber subscriber = new HeaderSubscriber();
        EventBus.getDefault().register(subscriber);
        // The default bus is shared by the whole process, so the subscriber is unregistered in
        // finally even if parsing throws.
        try {
            // The header is the last response in the buffer, so the prompt follows its count
            new QSTelnetParsingStrategy().parseForBatteryStatusHeaderUpdates("~SYSTEM,22,7,3\r\nQNET> ");
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        assertEquals(1, subscriber.received.size());
        assertEquals(DeviceStatusCommandConstants.DeviceStatusSystemActions.LOW_BATTERY_STATUS,
                subscriber.received.get(0).getStatus());
        // 3 is the last field of "~SYSTEM,22,7,3"; the "QNET> " prompt after it must not be read
        // into the count.
        assertEquals(3, subscriber.received.get(0).getNumberOfUpdates());
    }

    public static class HeaderSubscriber {
        final List<DeviceStatusHeaderUpdateEvent> received = new ArrayList<>();

        @Subscribe
        public void onEvent(DeviceStatusHeaderUpdateEvent event) {
            received.add(event);
        }
    }
}
