package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.HVAC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The demo home's thermostat screen shows its thermostat with the demo heat setpoint; a tap on
 * the heat setpoint's + raises the shown setpoint by one degree; at the thermostat's maximum the + is greyed out.
 */
@RunWith(RobolectricTestRunner.class)
public class HVACStatusDetailActivityTest {

    @Test
    public void raiseHeat_raisesTheShownSetpoint() throws Exception {
        final View root = openThermostat();
        final TextView heat = root.findViewById(R.id.tv_set_temp_heat_value);
        final int before = degrees(heat);
        // The demo thermostat's heat setpoint is 68. Only the digits of the shown text are
        // compared.
        assertEquals(68, before);

        press(root.findViewById(R.id.btn_raise_temp_heat));
        assertEquals(before + 1, degrees(heat));
    }

    @Test
    public void raiseHeat_stopsAtTheThermostatsMaximum() throws Exception {
        final View root = openThermostat();
        final TextView heat = root.findViewById(R.id.tv_set_temp_heat_value);
        final HVAC hvac = ProjectManager.getInstance().getDefaultProject().getHvacs().get(0);
        // The maximum is cut to whole degrees, matching the digits-only reading below.
        final int max = (int) hvac.getMaxHeatSet();
        final View raise = root.findViewById(R.id.btn_raise_temp_heat);
        // The loop stops as soon as the + is disabled. The max + 5 bound ends it if the + never
        // disables, and the asserts then report it.
        for (int i = degrees(heat); i < max + 5 && raise.isEnabled(); i++) {
            press(raise);
        }
        // At the maximum the + is greyed out
        assertEquals(max, degrees(heat));
        assertFalse(raise.isEnabled());
    }

    /**
     * Opens the demo home's thermostat screen, laid out, showing the demo thermostat.
     */
    private static View openThermostat() throws Exception {
        DemoHomeSession.open();
        final HVAC hvac = ProjectManager.getInstance().getDefaultProject().getHvacs().get(0);
        // An empty intent: the screen shows the home's thermostat without extras.
        final HVACStatusDetailActivity activity = Robolectric.buildActivity(HVACStatusDetailActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        final View root = activity.findViewById(R.id.container);
        // The container is laid out 1080 px wide so its rows exist and can be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        final TextView name = root.findViewById(R.id.tv_hvac_name);
        assertNotNull("thermostat row", name);
        assertEquals(hvac.getName(), name.getText().toString());
        return root;
    }

    /** A tap: down then up, as the setpoint buttons listen to touches. */
    private static void press(final View button) {
        // A press on a disabled button fails at once rather than doing nothing.
        assertTrue(button.isEnabled());
        final long now = SystemClock.uptimeMillis();
        // Down and up at (1, 1), 10 ms apart. performClick would not reach the buttons' touch
        // listeners.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static int degrees(final TextView view) {
        // Strips all but digits, so "68°" reads 68; a minus sign or decimal point would be dropped
        // too.
        return Integer.parseInt(view.getText().toString().replaceAll("[^0-9]", ""));
    }
}
