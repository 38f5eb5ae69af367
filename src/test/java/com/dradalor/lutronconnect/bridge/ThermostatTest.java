package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.HVACStatusDetailActivity;
import com.dradalor.lutronconnect.widget.HVACUIControl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The dashboard's thermostat tile shows the temperature the bridge's thermostat reads; the
 * tile opens the thermostat screen, whose heat setpoint + sets the new setpoint on the bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class ThermostatTest {

    /**
     * The id the bridge's thermostat values are read under; the dashboard's first HVAC tile is
     * expected to show it.
     */
    private static final int THERMOSTAT = 31;

    @Rule
    public final StandInHome home = new StandInHome();

    @Test
    public void showsTheTemperatureAndSetsTheHeatSetpoint() throws Exception {
        final DashboardActivity dashboard = home.startApp().get();
        // Truncated to whole degrees for comparison with degrees(); a reading of 72.0 becomes 72.
        final int temperature = (int) (double) home.bridge().getThermostats().getTemperature(THERMOSTAT);
        // Element 0 of the setpoints is the heat value, the one the heat raise button changes
        // later.
        final int heat = (int) home.bridge().getThermostats().getSetpoints(THERMOSTAT)[0];
        // Measured and laid out first so the tile exists and its text is bound before the tree is
        // searched.
        StandInHome.layout(dashboard.getWindow().getDecorView());
        final HVACUIControl tile = StandInHome.find(dashboard.getWindow().getDecorView(), HVACUIControl.class).get(0);
        final TextView tileTemperature = tile.findViewById(R.id.temp_text_view);
        StandInHome.waitFor("the temperature", () -> degrees(tileTemperature) == temperature);

        // The shadow records the started activity instead of launching it, so the test builds the
        // detail screen itself from that intent.
        tile.performClick();
        final Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(HVACStatusDetailActivity.class.getName(), intent.getComponent().getClassName());
        final View screen = StandInHome.layout(Robolectric.buildActivity(HVACStatusDetailActivity.class, intent)
                .setup().get().findViewById(R.id.container));
        final TextView heatSetpoint = screen.findViewById(R.id.tv_set_temp_heat_value);
        StandInHome.waitFor("the heat setpoint", () -> degrees(heatSetpoint) == heat);
        assertEquals(temperature, degrees(screen.findViewById(R.id.tv_current_temperature)));
        assertEquals("Mode, fan and schedule",
                ((TextView) screen.findViewById(R.id.btn_hvac_mode_fan_schedule)).getText().toString());

        final View raise = screen.findViewById(R.id.btn_raise_temp_heat);
        final long now = SystemClock.uptimeMillis();
        // A touch down and up 10 ms apart at (1,1) make one short press; a heat setpoint of 70
        // should then become 71.
        raise.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        raise.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // the setpoint is sent once the user has stopped pressing for 3 s
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // The bridge is polled because the command travels over the connection's threads;
        // comparing with heat + 1 checks that one press moved it by exactly one degree.
        StandInHome.waitFor("the setpoint on the bridge",
                () -> home.bridge().getThermostats().getSetpoints(THERMOSTAT)[0] == heat + 1);
        assertEquals(heat + 1, degrees(heatSetpoint));
    }

    private static int degrees(final TextView view) {
        // Keeps only the digits, so "72°" gives 72, while a minus sign or a decimal point is lost:
        // "-5" gives 5 and "72.5" gives 725.
        final String digits = view.getText().toString().replaceAll("[^0-9]", "");
        // Text with no digits, as before the first reply, gives -1, so the waits keep polling
        // instead of failing to parse.
        return digits.isEmpty() ? -1 : Integer.parseInt(digits);
    }
}
