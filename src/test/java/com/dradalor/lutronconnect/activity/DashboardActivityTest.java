/*
 * Walks the demo home from the splash screen through the dashboard and the settings menu. After
 * the splash starts the dashboard, each of the three tabs is selected and its page is laid out,
 * then compared with the default project's rooms, scenes and timeclock events. The settings menu
 * item starts the handset settings screen, where six rows must each start a given activity and
 * five must show a description fragment, which back removes before the next row is tried. Helper
 * methods select a tab, lay out the single page the container holds and collect the texts in a
 * view tree.
 */
package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.fragments.setting.SettingDescriptionFragment;
import com.dradalor.lutronconnect.helper.SystemHelper;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.TimeClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The demo home from the start: the splash's Demo button leads to the dashboard, whose pages show
 * the demo home's rooms, scenes, schedules and status; its settings menu item opens the handset
 * settings menu, and each item there opens its screen (or, for what the demo does not offer, its
 * description).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    /**
     * A single test so the demo session, dashboard and settings screen carry from one step to the
     * next.
     */
    @Test
    public void demo_dashboardPagesAndSettingsMenu() throws Exception {
        // Splash: accept the EULA (and the usage data choice where asked), then Demo
        final SplashScreenActivity splash = DemoHomeSession.startSplash();
        // The Demo button starts the dashboard through an intent, which the next line waits for
        // and the test builds itself.
        splash.findViewById(R.id.btn_home_screen_demo).performClick();

        final Intent dashboardIntent = DemoHomeSession.waitForStartedActivity(splash, DashboardActivity.class);
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        // Runs the tasks queued on the main looper so the header and tabs are filled before they
        // are checked.
        ShadowLooper.idleMainLooper();

        // Header: the demo home's name, its status
        assertEquals(SystemHelper.getCurrentSystemDisplayName(dashboard),
                ((TextView) dashboard.findViewById(R.id.tv_homeglance_home_name)).getText().toString());
        // The status icons are the device grid inside the status container, not the one on the
        // scenes page.
        final RecyclerView status = dashboard.findViewById(R.id.homeglance_status_container).findViewById(R.id.device_grid);
        assertTrue("status icons", status.getAdapter().getItemCount() > 0);
        // GONE means the dashboard reported no error for the demo home.
        assertEquals(View.GONE, dashboard.findViewById(R.id.homeglance_error_view).getVisibility());
        System.out.println("Status: " + texts(status));

        final TabLayout tabs = dashboard.findViewById(R.id.homeglance_tabs);
        // Devices, scenes and schedules in that order; the indexes below rely on it.
        assertEquals(3, tabs.getTabCount());

        // Devices: the favourites, then the demo home's rooms
        selectTab(tabs, 0);
        final View devicesPage = page(dashboard);
        final List<String> deviceTexts = texts(devicesPage.findViewById(R.id.exp_areas));
        System.out.println("Devices page: " + deviceTexts);
        // The rooms are the areas directly under the default project's root area.
        final Area rootArea = ProjectManager.getInstance().getDefaultProject().getRootArea();
        // Makes sure the room loop checks at least one room.
        assertFalse(rootArea.getAreas().isEmpty());
        for (Area room : rootArea.getAreas()) {
            assertTrue("room " + room.getName(), deviceTexts.contains(room.getName()));
        }

        // Scenes: the demo home's favourite scenes
        selectTab(tabs, 1);
        // Laid out by page, so the scenes grid's items are bound before they are printed.
        final RecyclerView scenes = page(dashboard).findViewById(R.id.device_grid);
        System.out.println("Scenes page: " + texts(scenes));
        assertTrue("scenes", scenes.getAdapter().getItemCount() > 0);

        // Schedules: every event of the demo home's timeclocks
        selectTab(tabs, 2);
        final ListView schedules = page(dashboard).findViewById(R.id.list_view);
        int events = 0;
        for (TimeClock timeClock : ProjectManager.getInstance().getDefaultProject().getTimeClocks()) {
            // Weekly and holiday events are summed over all timeclocks; e.g. two timeclocks with
            // 3+1 and 2+0 events give 6, and the list must then hold 6 rows.
            events += timeClock.getWeeklyTimeClockEvents().size() + timeClock.getHolidayTimeClockEvents().size();
        }
        System.out.println("Schedules page: " + schedules.getAdapter().getCount() + " events");
        assertTrue("events", events > 0);
        assertEquals(events, schedules.getAdapter().getCount());

        // Settings: the menu item opens the handset menu
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        // The dashboard starts settings for a result, so its intent is read from the shadow's
        // for-result record.
        final Intent settingsIntent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(SettingMenuActivity.class.getName(), settingsIntent.getComponent().getClassName());
        final SettingMenuActivity settings = Robolectric.buildActivity(SettingMenuActivity.class, settingsIntent).setup().get();
        ShadowLooper.idleMainLooper();

        // A LinkedHashMap keeps insertion order, so the rows are clicked in this order.
        final Map<SettingsMenuEnum, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put(SettingsMenuEnum.CUSTOMIZE_APP, CustomizeAppActivity.class);
        screens.put(SettingsMenuEnum.HOMES, EditHomeActivity.class);
        screens.put(SettingsMenuEnum.ALERT, AlertsMainActivity.class);
        screens.put(SettingsMenuEnum.GEOFENCING, GeofencingSettingsActivity.class);
        screens.put(SettingsMenuEnum.ADVANCED, UserSettingsActivity.class);
        screens.put(SettingsMenuEnum.HELP, HelpScreenActivity.class);
        for (Map.Entry<SettingsMenuEnum, Class<? extends Activity>> screen : screens.entrySet()) {
            StandInHome.settingsRow(settings, screen.getKey()).performClick();
            ShadowLooper.idleMainLooper();
            // The shadow hands each recorded intent out once, so this is the one the click just
            // started, or null if it started none.
            final Intent started = shadowOf(settings).getNextStartedActivity();
            assertNotNull(screen.getKey().name(), started);
            // The item's name is the failure message, so a wrong screen shows which row it was.
            assertEquals(screen.getKey().name(), screen.getValue().getName(), started.getComponent().getClassName());
        }

        // What the demo does not offer is described in place of the menu; back returns to it
        for (SettingsMenuEnum demoItem : new SettingsMenuEnum[]{SettingsMenuEnum.FAVORITE, SettingsMenuEnum.AUDIO,
                SettingsMenuEnum.ADD_THERMOSTAT, SettingsMenuEnum.VOICE_INTEGRATION, SettingsMenuEnum.ADD_HOME}) {
            // These items show a description in place of starting a screen in the demo.
            StandInHome.settingsRow(settings, demoItem).performClick();
            ShadowLooper.idleMainLooper();
            // The description replaces what the container showed, so it is looked up by the
            // container's id.
            final Fragment shown = settings.getSupportFragmentManager().findFragmentById(R.id.container);
            assertTrue(demoItem.name(), shown instanceof SettingDescriptionFragment);
            System.out.println(demoItem + ": " + ((TextView) shown.getView().findViewById(R.id.tv_demo_setting_information)).getText());
            // Removes the description so the next row is clicked in the menu again.
            settings.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Selecting a tab swaps the page on the main looper, so the looper is run before the page is
     * read.
     */
    private static void selectTab(final TabLayout tabs, final int index) {
        tabs.getTabAt(index).select();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the one page the container holds, measured at the container's width, or at 1080
     * while the container has not been laid out and its width is 0.
     */
    private static View page(final DashboardActivity dashboard) {
        final ViewGroup container = dashboard.findViewById(R.id.homeglance_page_container);
        // Exactly one page must be present, so the page read is the selected tab's.
        assertEquals(1, container.getChildCount());
        final View page = container.getChildAt(0);
        // Lay the page out at full height so every row is bound.
        page.measure(View.MeasureSpec.makeMeasureSpec(container.getWidth() > 0 ? container.getWidth() : 1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
        return page;
    }

    /**
     * The texts of the TextViews in a view tree.
     */
    private static List<String> texts(final View view) {
        // Texts are collected depth-first, each parent before its children.
        final List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    /**
     * Adds to the given list, so the order follows the view tree.
     */
    private static void collectTexts(final View view, final List<String> texts) {
        // TextViews with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
