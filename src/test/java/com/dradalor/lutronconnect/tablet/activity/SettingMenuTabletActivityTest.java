/*
 * Checks that the qualifiers make the app treat the device as a large tablet, then opens the demo
 * dashboard and picks its settings menu item. The captured result intent must target the tablet
 * settings, which is built from that intent. Four menu rows are clicked in turn, and after each
 * the fragment in the detail container is checked. Last, the menu and the wider detail pane must
 * sit side by side.
 */
package com.dradalor.lutronconnect.tablet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.fragments.setting.CustomizeAppFragment;
import com.dradalor.lutronconnect.fragments.setting.EditHomeFragment;
import com.dradalor.lutronconnect.fragments.setting.HelpFragment;
import com.dradalor.lutronconnect.fragments.setting.SettingDescriptionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Tablet mode (G1) on a large landscape tablet: the dashboard's settings open the split-pane
 * settings, where each menu item shows its screen in the detail pane beside the menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land")
public class SettingMenuTabletActivityTest {

    @Test
    public void largeTablet_settingsInSplitPane() throws Exception {
        // Guards the @Config qualifiers; every later step assumes the large-tablet path.
        assertTrue(ConnectApplication.isLargeTablet());
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, DemoHomeSession.open()).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        // Settings are started for a result, so the intent comes from the for-result queue.
        // Robolectric does not launch it, so the next line builds the activity from it.
        final Intent settingsIntent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(SettingMenuTabletActivity.class.getName(), settingsIntent.getComponent().getClassName());

        final SettingMenuTabletActivity settings = Robolectric.buildActivity(SettingMenuTabletActivity.class, settingsIntent).setup().get();
        ShadowLooper.idleMainLooper();

        click(settings, SettingsMenuEnum.HELP);
        assertTrue(detail(settings) instanceof HelpFragment);
        click(settings, SettingsMenuEnum.CUSTOMIZE_APP);
        assertTrue(detail(settings) instanceof CustomizeAppFragment);
        click(settings, SettingsMenuEnum.HOMES);
        assertTrue(detail(settings) instanceof EditHomeFragment);
        // what the demo does not offer is described in the detail pane
        click(settings, SettingsMenuEnum.VOICE_INTEGRATION);
        assertTrue(detail(settings) instanceof SettingDescriptionFragment);

        // the menu stays beside the detail
        final View menu = settings.findViewById(R.id.setting_menu_list);
        final View detail = settings.findViewById(R.id.setting_detail);
        // The detail pane is wider than a non-empty menu and starts at or right of the menu's
        // right edge, so the two sit in a row and are not stacked.
        assertTrue(menu.getWidth() > 0 && detail.getWidth() > menu.getWidth());
        assertTrue(detail.getLeft() >= menu.getRight());
    }

    /**
     * Whichever fragment holds the detail container now; each click replaces it.
     */
    private static Fragment detail(final SettingMenuTabletActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(R.id.setting_detail);
    }

    private static void click(final SettingMenuTabletActivity settings, final SettingsMenuEnum item) {
        // The menu fragment's root view must be the RecyclerView, or the cast fails.
        final RecyclerView menu = (RecyclerView) settings.getSupportFragmentManager().findFragmentById(R.id.setting_menu_list).getView();
        // 600 px wide and up to 20000 px tall, so every row is laid out and exists as a child; the
        // RecyclerView has children only for rows it has laid out.
        menu.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Rows match by identity with the enum constant, so the adapter must tag each row with
            // its SettingsMenuEnum.
            if (menu.getChildAt(i).getTag() == item) {
                menu.getChildAt(i).performClick();
                // Runs the queued fragment transaction before the caller reads the detail pane.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu row " + item);
    }
}
