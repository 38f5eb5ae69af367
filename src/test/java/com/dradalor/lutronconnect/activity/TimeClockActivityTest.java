/*
 * Robolectric tests of the schedule editor reached from the demo home's dashboard. openSchedules
 * builds the dashboard from the demo session's intent, switches to the schedules tab and lays out
 * that page so its list has child rows to click. The first test turns homeowner editing on in the
 * default shared preferences before anything opens. It then taps a row and passes through
 * answerWarningAndOpenEditor, which confirms the dialog and builds the editor from the intent the
 * dashboard started. The second test skips the dashboard tap and puts its own holiday into
 * BuilderManager, the singleton that holds the current event and the object being programmed.
 */
package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.squareup.timessquare.CalendarPickerView;
import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.HolidayTimeClockEvent;
import com.dradalor.lutronconnect.model.ProgrammableDradalorDomainObject;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.model.TimeClockEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/**
 * In the demo home, a schedule row on the dashboard asks once about edit mode, then opens the
 * event editor on that event, which shows the event's name and its on/off switch; with homeowner
 * editing on, one of the event's dimmed lights opens its tweak screen, whose second page shows the
 * light's fade and delay as the demo home programs them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TimeClockActivityTest.PlainTabHost.class, TimeClockActivityTest.PlainTabSpec.class})
public class TimeClockActivityTest {

    /**
     * Robolectric's own TabHost shadow finds the tabs only in an activity's content, not in a
     * fragment's view still being built; these empty shadows let the real TabHost run.
     */
    @Implements(android.widget.TabHost.class)
    public static class PlainTabHost extends org.robolectric.shadows.ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    @Test
    public void scheduleRow_opensTheEventEditor_andALightsFadeAndDelay() throws Exception {
        // This is the key the settings switch writes in UserSettingsActivityTest; commit() writes
        // it synchronously, so it is stored before the dashboard is built and reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", true).commit();
        final DashboardActivity dashboard = openSchedules();
        final ListView schedules = dashboard.findViewById(R.id.homeglance_page_container).findViewById(R.id.list_view);
        // The row exists only because openSchedules measured and laid out the page; its tag
        // carries the TimeClockEvent it shows, so the event can be compared after the tap.
        final View row = schedules.getChildAt(0);
        final TimeClockEvent event = (TimeClockEvent) row.getTag();
        assertNotNull(event);
        // Clicks through the ListView so its item-click listener runs with position 0 and that
        // row's adapter id, as a real tap would.
        schedules.performItemClick(row, 0, schedules.getItemIdAtPosition(0));

        final TimeClockActivity editor = answerWarningAndOpenEditor(dashboard);
        // The tap has stored the same event as BuilderManager's current event, so the editor
        // opened on the row's event and not another.
        assertEquals(event.getName(), BuilderManager.getInstance().getCurrentTimeClockEvent().getName());
        assertEquals(event.getName(), ((TextView) editor.findViewById(R.id.label_value_text)).getText().toString());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.timeclock_event_status_layout).getVisibility());

        // Lights: the room with the event's lights, then the tap on an assigned dimmed light
        editor.findViewById(R.id.lights_layout).performClick();
        // Runs the work the click posted to the main looper, so the lights screen is in the window
        // before it is searched.
        ShadowLooper.idleMainLooper();
        final ProgrammableDradalorDomainObject programmed = BuilderManager.getInstance().getCurrentProgrammableObject();
        // Walks areas in list order and taps the first one holding at least one of the programmed
        // object's lights; an area with none is passed over.
        ListView list = StandInHome.layout(editor.getWindow().getDecorView()).findViewById(R.id.editor_area_zone_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (programmed.getNumberOfLights((Area) list.getItemAtPosition(i)) > 0) {
                list.getChildAt(i).performClick();
                break;
            }
        }
        // Looked up again because the area tap put that area's zone list in its place.
        list = StandInHome.layout(editor.getWindow().getDecorView()).findViewById(R.id.editor_area_zone_list);
        View light = null;
        // The light == null condition stops the loop at the first zone that is both assigned to
        // the event and dimmed.
        for (int i = 0; light == null && i < list.getCount(); i++) {
            final Zone zone = (Zone) list.getItemAtPosition(i);
            if (programmed.isZoneAssigned(zone) && zone.getUIType() == DradalorConstant.UiTypes.DIMMED) {
                // The tap target is the row's detail container, not the row itself.
                light = list.getChildAt(i).findViewById(R.id.view_group_zone_detail_container);
            }
        }
        assertNotNull("an assigned dimmed light", light);
        light.performClick();
        ShadowLooper.idleMainLooper();
        // After the light tap, the decor view holds the tweak screen, whose text fields carry the
        // light's stored fade and delay.
        final View tweak = StandInHome.layout(editor.getWindow().getDecorView());
        assertEquals("00:00:02", ((TextView) tweak.findViewById(R.id.fade_value)).getText().toString());
        assertEquals("00:00:00", ((TextView) tweak.findViewById(R.id.delay_value)).getText().toString());
    }

    @Test
    public void yearlyHolidayWhoseDayHasPassed_opensItsDates() throws Exception {
        final DashboardActivity dashboard = openSchedules();
        // A holiday on the first time clock of the default project, named directly and not taken
        // from the schedules list.
        final HolidayTimeClockEvent holiday = new HolidayTimeClockEvent(
                ProjectManager.getInstance().getDefaultProject().getTimeClocks().get(0), "Holiday");
        final Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Keeps yesterday's month and day but sets the year to 1; on 1 January, yesterday is 31
        // December, and its year still becomes 1.
        yesterday.set(Calendar.YEAR, 1);
        holiday.addDate(yesterday.getTime());
        // Set before the editor is built, so the editor opens on this holiday rather than on an
        // event from the list.
        BuilderManager.getInstance().setCurrentTimeClockEvent(holiday);
        final TimeClockActivity editor = Robolectric.buildActivity(TimeClockActivity.class,
                new Intent(dashboard, TimeClockActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        editor.findViewById(R.id.timeclock_event_dates_layout).performClick();
        ShadowLooper.idleMainLooper();
        // of the three yearly occurrences shown, the one outside the calendar's range is left out
        final CalendarPickerView calendar = editor.findViewById(R.id.timeclock_event_editor_dates_calendar);
        // Exactly two dates are selected, which shows that one of the three occurrences was
        // dropped.
        assertEquals(2, calendar.getSelectedDates().size());
    }


    /**
     * The demo home's dashboard on its schedules page, laid out.
     */
    private static DashboardActivity openSchedules() throws Exception {
        // Prepares the demo home and returns the intent the dashboard is started with.
        final Intent dashboardIntent = DemoHomeSession.open();
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        ShadowLooper.idleMainLooper();
        ((TabLayout) dashboard.findViewById(R.id.homeglance_tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();
        final ViewGroup container = dashboard.findViewById(R.id.homeglance_page_container);
        final View page = container.getChildAt(0);
        // Fixed width and a tall AT_MOST height let the ListView create child views for its rows;
        // without this layout, getChildAt returns null.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
        return dashboard;
    }

    /**
     * First edit: the edit-mode warning; either answer opens the editor, here Yes.
     */
    private static TimeClockActivity answerWarningAndOpenEditor(final DashboardActivity dashboard) {
        // Lets the dialog that the row click queued appear before it is looked up.
        ShadowLooper.idleMainLooper();
        final AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.edit_mode_warning_message), shadowOf(warning).getMessage().toString());
        // Yes is pressed here; only after this does the dashboard start the editor.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dashboard's started intent is read from its shadow and then checked, so the editor
        // is built from what the app really sent.
        final Intent editorIntent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(TimeClockActivity.class.getName(), editorIntent.getComponent().getClassName());
        final TimeClockActivity editor = Robolectric.buildActivity(TimeClockActivity.class, editorIntent).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }
}
