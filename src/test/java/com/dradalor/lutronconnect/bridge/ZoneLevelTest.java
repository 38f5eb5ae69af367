package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.popover.PopoverZoneGridCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A light's control (the zone popover cell of a dimmer) sets the level on the bridge, and the
 * level it shows follows what the bridge reports back.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoneLevelTest {

    private static final int CEILING_LIGHTS = 12;

    @Rule
    public final StandInHome home = new StandInHome();

    /**
     * Reads the localized "on" label each time it is called; at full level the level text shows
     * this label instead of a percentage.
     */
    private static String on() {
        return RuntimeEnvironment.getApplication().getString(R.string.on);
    }

    @Test
    public void onThenLowerSetsTheLevelAndShowsTheBridgesReply() throws Exception {
        home.connectAndLoad();
        final Zone zone = ProjectManager.getLightFromIntegrationID(CEILING_LIGHTS);
        // The theme wrapper around the application lets the cell inflate its layout with the app's
        // theme.
        final PopoverZoneGridCell cell = new PopoverZoneGridCell(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), zone, 0);
        final TextView levelText = cell.findViewById(R.id.zone_level_text);

        cell.findViewById(R.id.dimmed_zonecontrol_on_button).performClick();
        StandInHome.waitFor("full on", () -> on().contentEquals(levelText.getText()));
        assertEquals(100f, home.bridge().getLevel(CEILING_LIGHTS), 0.001f);

        // Lower steps one percent down from full: 100 becomes 99 on the bridge, and then in the
        // text once the bridge reports back.
        cell.findViewById(R.id.dimmed_zonecontrol_lower_button).performClick();
        StandInHome.waitFor("one step down", () -> "99%".contentEquals(levelText.getText()));
        assertEquals(99f, home.bridge().getLevel(CEILING_LIGHTS), 0.001f);
    }

    @Test
    public void levelChangedAtTheWallIsShown() throws Exception {
        home.connectAndLoad();
        final PopoverZoneGridCell cell = new PopoverZoneGridCell(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
                ProjectManager.getLightFromIntegrationID(CEILING_LIGHTS), 0);
        final TextView levelText = cell.findViewById(R.id.zone_level_text);

        // The change is made at the bridge, not through the cell, so 42% can only reach the text
        // through the bridge's report.
        home.bridge().setLevel(CEILING_LIGHTS, 42f);

        StandInHome.waitFor("the bridge's report", () -> "42%".contentEquals(levelText.getText()));
    }
}
