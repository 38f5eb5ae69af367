package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.communication.events.NewAlertEvent;
import com.dradalor.lutronconnect.manager.AlertsManager;
import com.dradalor.lutronconnect.manager.strategy.QSTelnetParsingStrategy;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlert;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Device alerts: the bridge reports the demo home's Pico ("Sofa Remote", integration id 17)
 * with a low battery in a status round; the app offers the alert dialog, lists the alert under
 * Alerts, and its details mark it as read.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsMainActivityTest {

    private static final String PICO_SERIAL = "0x01A2B3C4";

    @Test
    public void lowBatteryReport_dialogListDetailsAndRead() throws Exception {
        // The demo home is needed for its Pico, integration id 17.
        DemoHomeSession.open();
        // what the splash does once connected to a home
        AlertsManager.getInstance().initialize();

        // a status round from the bridge: header, the Pico's low battery, terminator
        final QSTelnetParsingStrategy parser = new QSTelnetParsingStrategy();
        // The header goes in first: the device lines are read as part of the round it opens.
        parser.parseForBatteryStatusHeaderUpdates("~SYSTEM,22,4,1\r\n");
        // Device 17 is the Pico; the round closes with the terminator and the bridge's prompt,
        // with the bridge's \r\n line ends.
        parser.parseForBatteryStatusUpdates("~DEVICE,17,0,22," + PICO_SERIAL + ",2,2,12/11/2026 10:00:00\r\n~SYSTEM,22,4,-1\r\nGNET> ");
        ShadowLooper.idleMainLooper();

        // A sticky event, so it can be read after it was posted.
        final NewAlertEvent dialog = EventBus.getDefault().getStickyEvent(NewAlertEvent.class);
        assertNotNull("alert dialog offered", dialog);
        System.out.println("Dialog: " + dialog.getDialogMessage());
        assertTrue(dialog.getDialogMessage().trim().length() > 0);
        // Exactly one new alert while it is still unseen.
        assertEquals(1, AlertsManager.getInstance().totalNumberOfNewAlerts());

        // the alert list shows the Pico's alert; its row opens the details
        final AlertsMainActivity alerts = Robolectric.buildActivity(AlertsMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        final ListView list = alerts.findViewById(R.id.alerts_listView);
        final View row = list.getAdapter().getView(1, null, list);
        // Collects every text in the row, so the Pico's name is found in whichever view shows it.
        final String rowText = texts(row);
        System.out.println("Alerts row: " + rowText);
        assertTrue(rowText, rowText.contains("Sofa Remote"));
        // The row's own click listener starts the details screen.
        row.performClick();
        final Intent details = shadowOf(alerts).getNextStartedActivity();
        assertEquals(AlertsDetailActivity.class.getName(), details.getComponent().getClassName());

        final AlertsDetailActivity detail = Robolectric.buildActivity(AlertsDetailActivity.class, details).setup().get();
        ShadowLooper.idleMainLooper();
        final ListView detailList = detail.findViewById(R.id.lv_alert_detail);
        final String detailText = texts(detailList.getAdapter().getView(1, null, detailList)); // 0 is the header
        System.out.println("Details: " + detailText);
        assertTrue(detailText, detailText.contains("Sofa Remote"));

        // seen: stored as read, and no new alerts are counted
        final List<DeviceStatusAlert> stored = DeviceStatusAlert.loadAll();
        // Only the reported alert is stored; opening the details is what marked it read.
        assertEquals(1, stored.size());
        assertFalse(stored.get(0).isNew());
        assertEquals(0, AlertsManager.getInstance().totalNumberOfNewAlerts());
    }

    private static String texts(final View view) {
        final StringBuilder texts = new StringBuilder();
        collect(view, texts);
        return texts.toString();
    }

    private static void collect(final View view, final StringBuilder texts) {
        if (view instanceof TextView) {
            // " | " keeps neighbouring texts apart in the printed output.
            texts.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
