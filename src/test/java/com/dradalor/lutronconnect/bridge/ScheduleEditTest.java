/*
 * Edits schedules through the dashboard's third tab, with homeowner editing turned on. One event
 * is renamed in its editor, and a new event gets the Kitchen downlights. Each editor is opened and
 * saved through SceneEditTest's helpers, which wait until the editor finishes. The dashboard is
 * then paused and resumed so the list shows both names. Finally the project is downloaded again
 * from the bridge and parsed, and the first time clock must hold the new and renamed events but
 * not the old name.
 */
package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.TimeClockActivity;
import com.dradalor.lutronconnect.activity.TimeClockActivityTest;
import com.dradalor.lutronconnect.common.enums.XMLActionToTake;
import com.dradalor.lutronconnect.communication.callable.XmlDownloadAndParseCallable;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.TimeClockEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * On the schedules page, an event renamed in its editor and a new event with a light are
 * saved to the bridge and listed; the project downloaded again from the bridge has them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TimeClockActivityTest.PlainTabHost.class, TimeClockActivityTest.PlainTabSpec.class})
public class ScheduleEditTest {

    // A fresh home bridge and project are set up for each test.
    @Rule
    public final StandInHome home = new StandInHome();

    @Test
    public void renamedAndNewEventsAreSavedAndListed() throws Exception {
        // Turns on homeowner editing and grants edit permissions on the bridge.
        SceneEditTest.startEditing(home);
        // The controller is kept so the dashboard can be paused and resumed after the edits.
        final ActivityController<DashboardActivity> controller = home.startApp();
        final DashboardActivity dashboard = controller.get();
        ((TabLayout) dashboard.findViewById(R.id.homeglance_tabs)).getTabAt(2).select();
        // Idling lets the schedules page load after tab 2 is selected.
        ShadowLooper.idleMainLooper();
        // The list is looked up inside the page container, where the selected tab's page lives.
        final ListView schedules = dashboard.findViewById(R.id.homeglance_page_container).findViewById(R.id.list_view);

        // rename "Good Morning"
        final View goodMorning = StandInHome.row(schedules, "Good Morning");
        // The position passed is the row's index among the list's current child views, with id 0.
        schedules.performItemClick(goodMorning, schedules.indexOfChild(goodMorning), 0);
        // If the edit-mode question appears it is answered No, and the editor is built from the
        // intent the dashboard started.
        final TimeClockActivity editor = SceneEditTest.openEditor(dashboard, TimeClockActivity.class);
        // The label row opens the name dialog.
        editor.findViewById(R.id.label_layout).performClick();
        ShadowLooper.idleMainLooper();
        // The name dialog is now the latest dialog, and its custom view is the text field.
        final AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(name).getView()).setText("Wake Up");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only once the editor is finishing after its save.
        SceneEditTest.save(editor);

        // a new (weekly: a RadioRA 2 home) event that sets the kitchen's downlights
        dashboard.findViewById(R.id.add_event).performClick();
        // Add event starts the same editor class without an existing event.
        final TimeClockActivity newEvent = SceneEditTest.openEditor(dashboard, TimeClockActivity.class);
        newEvent.findViewById(R.id.lights_layout).performClick();
        ShadowLooper.idleMainLooper();
        final ViewGroup rooms = newEvent.findViewById(R.id.editor_area_zone_list);
        // The room row expands to list its zones.
        StandInHome.row(rooms, "Kitchen").performClick();
        ShadowLooper.idleMainLooper();
        // The checkbox adds the Downlights zone to the event.
        StandInHome.row(rooms, "Downlights").findViewById(R.id.zone_checkbox).performClick();
        ShadowLooper.idleMainLooper();
        newEvent.onBackPressed();
        SceneEditTest.save(newEvent);

        // The new event's default name is taken from the app's resources, not written into the
        // test.
        final String newName = dashboard.getString(R.string.new_event_default_name);
        // Pausing and resuming the dashboard makes the schedules list refresh.
        controller.pause().resume();
        // The row lookups serve as the checks that both names are listed.
        StandInHome.row(schedules, "Wake Up");
        StandInHome.row(schedules, newName);

        // the project downloaded again (as Diagnostics does) has both
        new XmlDownloadAndParseCallable(dashboard, home.system(), null, XMLActionToTake.DOWNLOAD_AND_PARSE_XML).call();
        // Names are read from the first time clock of the project that was just downloaded and
        // parsed.
        final List<String> events = new ArrayList<>();
        for (TimeClockEvent event : ProjectManager.getInstance().getDefaultProject().getTimeClocks().get(0).getAllTimeClockEvents()) {
            events.add(event.getName());
        }
        // The failure message shows the whole list of names, and the old name must be gone.
        assertTrue(events.toString(), events.contains("Wake Up") && events.contains(newName) && !events.contains("Good Morning"));
    }
}
