package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.HomeStatusDetailActivity;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.enums.HomeStatusTypeEnum;
import com.dradalor.lutronconnect.common.favorite.ZoneLevelUpdate;
import com.dradalor.lutronconnect.manager.status.StatusManager;
import com.dradalor.lutronconnect.manager.strategy.TelnetParsingStrategy;
import com.dradalor.lutronconnect.model.LightZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The home status knows which lights are on (read from the bridge's zone status), and its
 * All Off turns them off on the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStatusTest {

    private static final int CEILING_LIGHTS = 12;
    private static final int TABLE_LAMPS = 13;
    private static final int UNDER_CABINET = 21;
    private static final String CEILING_LIGHTS_UUID = "6402";
    private static final String UNDER_CABINET_UUID = "1053";
    private static final int WINDOW_SHADE = 14;
    private static final String WINDOW_SHADE_UUID = "6375";

    @Rule
    public final StandInHome home = new StandInHome();

    @Test
    public void showsWhatIsOnAndTurnsItAllOff() throws Exception {
        // Set before connecting, so the first status read already finds two lights on and the
        // table lamps off.
        home.bridge().setLevel(CEILING_LIGHTS, 60f);
        home.bridge().setLevel(UNDER_CABINET, 100f);
        home.connectAndLoad();

        StatusManager.getInstance().initialize();
        StandInHome.waitFor("the lights that are on", () -> activeLights().contains(CEILING_LIGHTS_UUID)
                && activeLights().contains(UNDER_CABINET_UUID));
        // Exactly two, so the table lamps, whose level was never set, are not counted.
        assertEquals(2, activeLights().size());

        // The extra picks the lights view of the status detail screen, whose All Off button is
        // tapped next.
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeStatusDetailActivity.class)
                .putExtra("home_status_type", HomeStatusTypeEnum.Lights);
        final HomeStatusDetailActivity activity = Robolectric.buildActivity(HomeStatusDetailActivity.class, intent)
                .setup().get();
        activity.findViewById(R.id.btn_all_off).performClick();

        StandInHome.waitFor("all lights off", () -> activeLights().isEmpty());
        // The bridge's own levels are checked too, so the command reached the bridge and not only
        // the app's status.
        assertEquals(0f, home.bridge().getLevel(CEILING_LIGHTS), 0.001f);
        assertEquals(0f, home.bridge().getLevel(UNDER_CABINET), 0.001f);
    }

    @Test
    public void aShadeOpenedAtTheWallIsPostedActive() throws Exception {
        home.connectAndLoad();
        StatusManager.getInstance().initialize();
        // Waits until the shade status exists, so the update caught below follows the level change
        // made after registering.
        StandInHome.waitFor("the status", () -> StatusManager.getInstance().getActiveShades() != null);
        final ShadeUpdates updates = new ShadeUpdates();
        EventBus.getDefault().register(updates);
        try {
            home.bridge().setLevel(WINDOW_SHADE, 100f);
            StandInHome.waitFor("the shade's update", () -> updates.active != null);
        } finally {
            // Unregistered in finally so the process-wide default EventBus keeps no subscriber
            // from this test, even when the wait fails.
            EventBus.getDefault().unregister(updates);
        }
        // active stays null until an update for the shade arrives; after the wait, it must be
        // true.
        assertTrue("open shade posted active", updates.active);
    }

    @Test
    public void aLockedZoneInAReportLeavesTheOtherZonesCounted() throws Exception {
        home.connectAndLoad();
        StatusManager.getInstance().initialize();
        StandInHome.waitFor("the status", () -> StatusManager.getInstance().getActiveLights() != null);
        ((TelnetParsingStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.TELNET_PARSING))
                .parseForZoneUpdates("~OUTPUT," + TABLE_LAMPS + ",30,2,40.00\r\n~OUTPUT," + CEILING_LIGHTS + ",1,60.00\r\n",
                        Collections.singletonList(StatusManager.getInstance()));
        assertTrue("ceiling lights on", activeLights().contains(CEILING_LIGHTS_UUID));
    }

    /**
     * Public and static so EventBus can create no trouble calling its subscriber; the field is
     * volatile because the test thread polls it while events may be delivered on the posting
     * thread.
     */
    public static class ShadeUpdates {
        volatile Boolean active;

        @Subscribe
        public void onEvent(ZoneLevelUpdate update) {
            // Ignores updates for every other zone, so only the shade's state is kept.
            if (WINDOW_SHADE_UUID.equals(update.getUUID())) {
                active = update.isActive();
            }
        }
    }

    /**
     * Returns an empty set while the status has no list yet, so waits keep polling instead of
     * failing on null.
     */
    private static Set<String> activeLights() {
        final Set<String> uuids = new HashSet<>();
        final Collection<LightZone> lights = StatusManager.getInstance().getActiveLights();
        if (lights != null) {
            for (LightZone light : lights) {
                uuids.add(light.getUUID());
            }
        }
        return uuids;
    }
}
