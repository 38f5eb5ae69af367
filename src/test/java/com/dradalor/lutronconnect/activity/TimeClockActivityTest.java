package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.model.TimeClockEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * B6: in the demo home, a schedule row on the dashboard asks once about edit mode, then opens the
 * event editor on that event, which shows the event's name.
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
    public void scheduleRow_opensTheEventEditor() throws Exception {
        final Intent dashboardIntent = DemoHomeSession.open();
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, dashboardIntent).setup().get();
        ShadowLooper.idleMainLooper();
        ((TabLayout) dashboard.findViewById(R.id.homeglance_tabs)).getTabAt(2).select();
        ShadowLooper.idleMainLooper();

        final ViewGroup container = dashboard.findViewById(R.id.homeglance_page_container);
        final View page = container.getChildAt(0);
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        page.layout(0, 0, page.getMeasuredWidth(), page.getMeasuredHeight());
        final ListView schedules = page.findViewById(R.id.list_view);
        final View row = schedules.getChildAt(0);
        final TimeClockEvent event = (TimeClockEvent) row.getTag();
        assertNotNull(event);
        schedules.performItemClick(row, 0, schedules.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();

        // First edit: the edit-mode warning; either answer opens the editor
        final AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(dashboard.getString(R.string.edit_mode_warning_message), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        final Intent editorIntent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(TimeClockActivity.class.getName(), editorIntent.getComponent().getClassName());
        assertEquals(event.getName(), BuilderManager.getInstance().getCurrentTimeClockEvent().getName());

        final TimeClockActivity editor = Robolectric.buildActivity(TimeClockActivity.class, editorIntent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(event.getName(), ((TextView) editor.findViewById(R.id.label_value_text)).getText().toString());
    }
}
