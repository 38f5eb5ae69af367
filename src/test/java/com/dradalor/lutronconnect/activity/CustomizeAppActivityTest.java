/*
 * Checks in the demo home that a Customize app switch is saved when the screen is left and that
 * Themes opens. The test records the home's sort-events-by-time setting, opens the screen, lays
 * out its list and finds the three switches. It flips the sort switch, pauses the activity through
 * its controller and checks that the saved setting changed. After resuming, it clicks Themes and
 * checks which activity was started.
 */
package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.enums.CustomizeAppTypeEnum;
import com.dradalor.lutronconnect.manager.SystemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * In the demo home, Customize app lists the organisation switches; a switch is saved to the
 * home when the screen is left, and Themes opens the themes screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeAppActivityTest {

    /**
     * The demo session has to be open before the screen is built, since the setting is read from
     * its default system.
     */
    @Test
    public void sortEventsByTime_isSavedOnLeaving_andThemesOpens() throws Exception {
        DemoHomeSession.open();
        // Recorded first, so the test works whichever value the demo home starts with.
        final boolean before = SystemManager.getInstance().getDefaultSystem().isSortEventsByTime();

        final ActivityController<CustomizeAppActivity> controller = Robolectric.buildActivity(CustomizeAppActivity.class, new Intent()).setup();
        final CustomizeAppActivity activity = controller.get();
        // Runs the tasks queued on the main looper so the list's adapter is filled before layout.
        ShadowLooper.idleMainLooper();
        final RecyclerView list = activity.findViewById(R.id.rv_customize_app);
        // Rows exist only after a layout pass, so the list is measured 1080 pixels wide and up to
        // 4000 tall, then laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        // Not a RadioRA 2 home: the flat list is offered too
        assertEquals(3, list.getChildCount());
        assertEquals(activity.getString(CustomizeAppTypeEnum.FLAT_LIST.getTitleId()), ((CompoundButton) list.getChildAt(0)).getText().toString());
        // The third row is the sort-events switch when the flat list fills the first row.
        final CompoundButton sortEvents = (CompoundButton) list.getChildAt(2);
        assertEquals(activity.getString(CustomizeAppTypeEnum.SORT_EVENTS_BY_TIME.getTitleId()), sortEvents.getText().toString());
        // The switch starts with the home's stored value.
        assertEquals(before, sortEvents.isChecked());

        sortEvents.performClick();
        // Pausing is what saves the switch, so the setting must differ from the recorded one only
        // after this call.
        controller.pause();
        assertNotEquals(before, SystemManager.getInstance().getDefaultSystem().isSortEventsByTime());

        // Resumed first so the Themes click happens on a running screen.
        controller.resume();
        activity.findViewById(R.id.themes_text).performClick();
        // The shadow records each started intent; the next one must name ThemesActivity.
        assertEquals(ThemesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
