package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.AlertsMainActivity;
import com.dradalor.lutronconnect.communication.events.NewAlertEvent;
import com.dradalor.lutronconnect.manager.AlertsManager;
import com.dradalor.standin.bridge.StandInDeviceStatus;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * F1: the home's remote runs low on battery; once connected, the app asks the bridge for every
 * device's status, offers the new alert and lists it under Alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class LowBatteryAlertTest {

    private static final int SOFA_REMOTE = 17;

    @Rule
    public final StandInHome home = new StandInHome();

    @Test
    public void remoteLowOnBatteryShowsAsAnAlert() throws Exception {
        home.bridge().getDeviceStatus().setStatus(SOFA_REMOTE, StandInDeviceStatus.LOW_BATTERY);

        home.startApp();

        StandInHome.waitFor("the alert", () -> EventBus.getDefault().getStickyEvent(NewAlertEvent.class) != null);
        assertEquals(1, AlertsManager.getInstance().totalNumberOfNewAlerts());
        final AlertsMainActivity alerts = Robolectric.buildActivity(AlertsMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        final ListView list = alerts.findViewById(R.id.alerts_listView);
        final ViewGroup lowBattery = (ViewGroup) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.individual_alerts_container);
        final String alert = ((TextView) lowBattery.getChildAt(0)).getText().toString();
        assertEquals(1, lowBattery.getChildCount());
        assertTrue(alert, alert.contains("Sofa Remote"));
    }
}
