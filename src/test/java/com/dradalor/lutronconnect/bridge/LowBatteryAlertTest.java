/*
 * Follows a low-battery alert from the bridge through the app's screens. The StandInHome rule's
 * project transform adds a second Pico, and the first remote's status is set low before the app
 * opens. The test then walks from the dashboard's dialog to the Alerts list and to the count on
 * the Settings Alerts row. Asynchronous results are polled with StandInHome.waitFor. The Pico is
 * set low only after Settings already shows one alert, so the count has to move from 1 to 2.
 */
package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.AlertsMainActivity;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.SettingMenuActivity;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.communication.events.NewAlertEvent;
import com.dradalor.standin.bridge.StandInDeviceStatus;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home's remote runs low on battery; once connected, the app asks the bridge for every
 * device's status and the dashboard offers the new alert in a dialog, whose "View details" lists
 * it under Alerts. A second Pico running low while Settings is open updates the Alerts row there.
 */
@RunWith(RobolectricTestRunner.class)
public class LowBatteryAlertTest {

    /**
     * Integration ID set low first; the one alert listed for it must name "Sofa Remote".
     */
    private static final int SOFA_REMOTE = 17;
    /**
     * Integration ID of the device the rule inserts into the project text; it is set low only in
     * the Settings part.
     */
    private static final int DOCK_PICO = 147;
    /**
     * Exact opening text the rule's transform searches for; if the project text differs from it,
     * replace matches nothing and the Dock Pico is never added.
     */
    private static final String SOFA_GROUP = "<DeviceGroup Name=\"Sofa Remote\" SortOrder=\"1\"><Devices>";

    /**
     * The lambda inserts the Dock Pico as the first device of the Sofa Remote group, directly
     * after the matched opening text.
     */
    @Rule
    public final StandInHome home = new StandInHome(true, xml -> xml.replace(SOFA_GROUP, SOFA_GROUP
            + "<Device Name=\"Dock Pico\" UUID=\"9147\" IntegrationID=\"" + DOCK_PICO + "\" DeviceType=\"PICO_KEYPAD\"></Device>"));

    @Test
    public void remoteLowOnBatteryShowsAsAnAlert() throws Exception {
        // Set before the app opens, so the first status query after connecting already returns the
        // low battery.
        home.bridge().getDeviceStatus().setStatus(SOFA_REMOTE, StandInDeviceStatus.LOW_BATTERY);

        final DashboardActivity dashboard = home.openFromSplash();

        // Polled because the dialog appears only after the bridge answers the status query; the
        // button text check picks out the alert dialog by its "View details" action.
        StandInHome.waitFor("the alert dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && "View details".contentEquals(
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getText()));
        // With the dialog up, no NewAlertEvent may be left sticky on the bus.
        assertNull("shown once", EventBus.getDefault().getStickyEvent(NewAlertEvent.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The click only records the started intent, so the Alerts screen is built by hand from
        // it.
        final AlertsMainActivity alerts = Robolectric.buildActivity(AlertsMainActivity.class,
                DemoHomeSession.waitForStartedActivity(dashboard, AlertsMainActivity.class)).setup().get();
        // Idling the main looper lets the list adapter fill before rows are read.
        ShadowLooper.idleMainLooper();
        final ListView list = alerts.findViewById(R.id.alerts_listView);
        // Position 1 is read as the low-battery section; its container holds one child view per
        // alert.
        final ViewGroup lowBattery = (ViewGroup) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.individual_alerts_container);
        final String alert = ((TextView) lowBattery.getChildAt(0)).getText().toString();
        // Only the Sofa Remote is low at this point, so exactly one entry is expected.
        assertEquals(1, lowBattery.getChildCount());
        assertTrue(alert, alert.contains("Sofa Remote"));

        // Settings open; the Pico runs low, and the menu asks again as the screen comes back on
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        // Settings is opened for result, so its intent comes from getNextStartedActivityForResult.
        final ActivityController<SettingMenuActivity> settings = Robolectric.buildActivity(SettingMenuActivity.class,
                shadowOf(dashboard).getNextStartedActivityForResult().intent).setup();
        // The Alerts row text starts with the count, so a "1 " prefix means one alert is shown.
        StandInHome.waitFor("one alert in Settings", () -> alertsCount(settings.get()).startsWith("1 "));
        // Changed only after the count of 1 is seen, so the later 2 can come only from a new
        // query.
        home.bridge().getDeviceStatus().setStatus(DOCK_PICO, StandInDeviceStatus.LOW_BATTERY);
        settings.pause().resume();
        alertsCount(settings.get()); // lays the menu out as it comes back, before the bridge answers
        // Both devices are now low, so the row must reach a count of 2.
        StandInHome.waitFor("two alerts in Settings", () -> alertsCount(settings.get()).startsWith("2 "));
    }

    /**
     * Returns the whole info text of the Alerts row; callers compare only its leading count.
     */
    private static String alertsCount(SettingMenuActivity settings) {
        return ((TextView) StandInHome.settingsRow(settings, SettingsMenuEnum.ALERT).findViewById(R.id.tv_settings_info))
                .getText().toString();
    }
}
