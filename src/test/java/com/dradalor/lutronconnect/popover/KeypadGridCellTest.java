package com.dradalor.lutronconnect.popover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.LevelEditorEXTREMEActivity;
import com.dradalor.lutronconnect.common.KeypadControlHelper;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.DeviceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * In the demo home: a keypad's popover content on the dashboard shows the keypad's
 * room, name and button engravings; with homeowner editing on, Edit shows a
 * chevron per button, and a chevron (after the one-time edit-mode question) opens the button
 * editor on that button. The demo home sends no button presses; those need a bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadGridCellTest {

    /**
     * Both names must match the demo home exactly, or openKeypad fails on its assertNotNull.
     */
    private static final String ROOM = "Living Room";
    private static final String KEYPAD = "Living Room Entry";

    @Test
    public void keypadTile_showsItsButtons_andAChevronOpensTheButtonEditor() throws Exception {
        // commit() stores the flag synchronously, before the dashboard and the cell are built;
        // with it off, Edit shows no chevrons.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", true).commit();
        final DashboardActivity dashboard = openKeypad();

        // The popover shows the keypad's room, name and engravings
        final KeypadGridCell cell = find(dashboard.getWindow().getDecorView(), KeypadGridCell.class).get(0);
        assertEquals(ROOM, ((TextView) cell.findViewById(R.id.keypad_area_name_text)).getText().toString());
        final List<String> texts = texts(cell);
        System.out.println("Keypad popover: " + texts);
        assertTrue(texts.contains(((TextView) cell.findViewById(R.id.keypad_name_text)).getText().toString()));
        // "Bright" is expected among the demo keypad's visible engravings.
        assertTrue("engravings", texts.contains("Bright"));

        // Edit shows the chevrons; a chevron, after the edit-mode question, opens the editor
        cell.findViewById(R.id.keypad_edit_button).performClick();
        // The click's work is posted to the main looper. Idling runs it, and a new layout pass
        // gives the newly shown chevrons a size.
        ShadowLooper.idleMainLooper();
        layout(dashboard.getWindow().getDecorView());
        View chevron = null;
        for (View view : find(cell, View.class)) {
            // The tag alone is not enough; the view must also be shown and have a click listener
            // to count as a chevron.
            if (view.getTag() instanceof KeypadControlHelper.ButtonInfo && view.isShown() && view.hasOnClickListeners()) {
                chevron = view;
                break;
            }
        }
        assertNotNull("chevron", chevron);
        // The button is read before the click, so the editor can be checked against the same
        // button.
        final Button button = ((KeypadControlHelper.ButtonInfo) chevron.getTag()).getButton();
        chevron.performClick();
        ShadowLooper.idleMainLooper();
        // The first chevron tap raises the edit-mode question instead of opening the editor. Only
        // the positive answer lets the editor start.
        final AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Robolectric records the intent without starting the activity, so the editor is built by
        // hand from it below.
        final Intent editorIntent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LevelEditorEXTREMEActivity.class.getName(), editorIntent.getComponent().getClassName());
        final LevelEditorEXTREMEActivity editor = Robolectric.buildActivity(LevelEditorEXTREMEActivity.class, editorIntent).setup().get();
        ShadowLooper.idleMainLooper();
        // The editor takes its button from BuilderManager's current button, so both that and the
        // shown label must carry the tapped button's engraving.
        assertEquals(button.getEngraving(), BuilderManager.getInstance().getCurrentButton().getEngraving());
        assertEquals(button.getEngraving(), ((TextView) editor.findViewById(R.id.label_value_text)).getText().toString());
    }

    /**
     * Opens the demo dashboard and shows the room's keypad as its devices page does when the
     * keypad's tile is tapped (the tile sits in a room that opens only at the end of a drawn
     * animation, so the popover's content is built here as PopoverFactory builds it).
     */
    private static DashboardActivity openKeypad() throws Exception {
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, DemoHomeSession.open()).setup().get();
        ShadowLooper.idleMainLooper();
        DeviceGroup keypad = null;
        // Only the root area's direct rooms are searched, matching room and keypad name together;
        // if several match, the last one wins.
        for (Area room : ProjectManager.getInstance().getDefaultProject().getRootArea().getAreas()) {
            for (DeviceGroup group : room.getAllDeviceGroups()) {
                if (ROOM.equals(room.getName()) && KEYPAD.equals(group.getName())) {
                    keypad = group;
                }
            }
        }
        assertNotNull(KEYPAD, keypad);
        final KeypadGridCell cell = new KeypadGridCell(dashboard, keypad);
        ((ViewGroup) dashboard.findViewById(android.R.id.content)).addView(cell);
        ShadowLooper.idleMainLooper();
        layout(dashboard.getWindow().getDecorView());
        return dashboard;
    }

    /**
     * Measures and lays out the whole tree at exactly 1080 by 1920 pixels, so views have real
     * sizes.
     */
    private static View layout(final View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root;
    }

    /**
     * Depth-first, parent before children; the root itself is included when it matches the type.
     */
    private static <T extends View> List<T> find(final View view, final Class<T> type) {
        final List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    private static List<String> texts(final View root) {
        final List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class)) {
            // Hidden and empty TextViews are skipped, so the list holds only text a user would
            // see.
            if (view.isShown() && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }
}
