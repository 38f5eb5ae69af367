/*
 * Opens the demo home's dashboard under Robolectric and walks through it as a user would:
 * selecting the schedules tab, tapping through dialogs and the home list. Each next activity is
 * built from the intent the previous one recorded. Every UI step is followed by idling the main
 * looper, so posted work such as showing a dialog or starting an activity has run before the next
 * lookup. The tab host shadows from the time clock test are installed for every test in this
 * class.
 */
package com.dradalor.lutronconnect.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.activity.TimeClockActivity;
import com.dradalor.lutronconnect.activity.TimeClockActivityTest;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.model.TimeClockEvent;
import com.dradalor.lutronconnect.model.WeeklyTimeClockEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * In the demo home, "+ add event" on the dashboard's schedules page asks daily or holiday
 * (the demo home is not a RadioRA 2 home); daily, after the one-time edit-mode question, opens
 * the editor on a new weekly event, with no on/off switch and nothing to delete yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TimeClockActivityTest.PlainTabHost.class, TimeClockActivityTest.PlainTabSpec.class})
public class ScheduleTabListFragmentTest {

    @Test
    public void addEvent_asksTheTypeThenOpensTheEditorOnANewWeeklyEvent() throws Exception {
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, DemoHomeSession.open()).setup().get();
        // Lets the dashboard's posted startup work finish before its tabs are touched.
        ShadowLooper.idleMainLooper();
        ((TabLayout) dashboard.findViewById(R.id.homeglance_tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        // Checks the premise of the test: the type picker offers daily or holiday only because the
        // current home is not RadioRA 2.
        assertNotEquals(SystemType.RADIORA2, SystemManager.getInstance().safeGetCurrentSystemType());

        dashboard.findViewById(R.id.add_event).performClick();
        ShadowLooper.idleMainLooper();
        // The latest dialog is the event type picker, whose title is the default new event name.
        final AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.new_event_default_name), shadowOf(picker).getTitle().toString());
        final ListView choices = (ListView) shadowOf(picker).getView();
        // Item 0 is daily; performItemClick with a null view still reaches the list's item click
        // listener.
        choices.performItemClick(null, 0, choices.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();

        final AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.edit_mode_warning_message), shadowOf(warning).getMessage().toString());
        // Confirming the edit-mode question is the step that lets the dashboard start the editor.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        final Intent editorIntent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(TimeClockActivity.class.getName(), editorIntent.getComponent().getClassName());
        // Robolectric only records started activities without launching them, so the editor is
        // built here from the recorded intent.
        final TimeClockActivity editor = Robolectric.buildActivity(TimeClockActivity.class, editorIntent).setup().get();
        ShadowLooper.idleMainLooper();

        // The new event is read from the builder singleton, not from the editor.
        final TimeClockEvent event = BuilderManager.getInstance().getCurrentTimeClockEvent();
        assertTrue(event instanceof WeeklyTimeClockEvent);
        assertTrue(event.isNewEvent());
        // A new event has no status to switch and nothing to delete, so both of these rows are
        // gone.
        assertEquals(View.GONE, editor.findViewById(R.id.timeclock_event_status_layout).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.timeclock_event_delete_layout).getVisibility());
    }

    /**
     * Switched from the dashboard's home name to the RadioRA 2 demo home (through the
     * splash), the schedules page shows the time clock's mode once, in its spinner.
     */
    @Test
    public void radioRa2Home_showsItsModeInTheSpinnerOnly() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, DemoHomeSession.open()).setup().get();
        ShadowLooper.idleMainLooper();
        // Tapping the home name opens the list of homes to switch to.
        dashboard.findViewById(R.id.tv_homeglance_home_name).performClick();
        ShadowLooper.idleMainLooper();
        final ListView homes = dashboard.findViewById(R.id.list_View);
        // Each RadioRA 2 demo entry in the list is clicked. The switch goes through the splash,
        // whose intent is the dashboard's next started activity.
        for (int i = 0; i < homes.getCount(); i++) {
            if (SystemManager.getInstance().isRadioRa2Demo((ProcessorSystem) homes.getItemAtPosition(i))) {
                homes.performItemClick(null, i, i);
            }
        }
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        // The splash loads the chosen home and starts a fresh dashboard, which replaces the old
        // reference.
        dashboard = Robolectric.buildActivity(DashboardActivity.class,
                DemoHomeSession.waitForStartedActivity(splash, DashboardActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ((TabLayout) dashboard.findViewById(R.id.homeglance_tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        final ViewGroup modes = dashboard.findViewById(R.id.time_clock_mode_spinner_container);
        // A Spinner adds its selected-item view during layout. So the container is measured 1080
        // px wide and at most 400 px high, then laid out, before its texts are read.
        modes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        modes.layout(0, 0, modes.getMeasuredWidth(), modes.getMeasuredHeight());
        assertEquals(View.VISIBLE, modes.getVisibility());
        // A single text in the whole container means the mode appears once in it, inside the
        // spinner.
        assertEquals("[Mode: Normal]", texts(modes).toString());
    }

    // Collects texts depth first: a view's own text comes before its children's texts, and the
    // children follow their order in the group.
    private static List<String> texts(final View view) {
        final List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof test in the loop condition makes the loop run zero times for any view
        // that is not a ViewGroup, such as a TextView.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
