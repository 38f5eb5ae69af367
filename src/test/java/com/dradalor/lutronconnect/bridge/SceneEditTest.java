package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.LevelEditorEXTREMEActivity;
import com.dradalor.lutronconnect.common.KeypadControlHelper;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.control.strategy.KeypadControlStrategy;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.popover.KeypadGridCell;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * With homeowner editing on, a keypad button's chevron opens its editor; a light's level
 * changed there is saved to the bridge, and the scene then sets the new level.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneEditTest {

    private static final int CEILING_LIGHTS = 12;
    private static final int TABLE_LAMPS = 13;

    @Rule
    public final StandInHome home = new StandInHome();

    @Test
    public void editedLevelIsSavedAndTheSceneSetsIt() throws Exception {
        final DashboardActivity dashboard = startEditing(home);
        final Button relax = editLivingRoomKeypadButton(dashboard, "Relax");
        ceilingLightsFullOnAndSave(openEditor(dashboard, LevelEditorEXTREMEActivity.class));
        assertEquals("set only by the scene", 0f, home.bridge().getLevel(CEILING_LIGHTS), 0.001f);

        ((KeypadControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.KEYPAD_CONTROL))
                .buttonPress((Device) relax.getParent(), relax);
        StandInHome.waitFor("the scene", () -> home.bridge().getLevel(TABLE_LAMPS) == 40f);
        assertEquals(100f, home.bridge().getLevel(CEILING_LIGHTS), 0.001f);
    }

    /** A row the list reuses for another zone follows that zone's lock state, not the one it showed before. */
    @Test
    public void reusedZoneRow_ignoresItsFormerZonesLock() throws Exception {
        final DashboardActivity dashboard = startEditing(home);
        editLivingRoomKeypadButton(dashboard, "Relax");
        final LevelEditorEXTREMEActivity editor = openEditor(dashboard, LevelEditorEXTREMEActivity.class);
        editor.findViewById(R.id.lights_layout).performClick();
        ShadowLooper.idleMainLooper();
        final ListView rooms = editor.findViewById(R.id.editor_area_zone_list);
        StandInHome.row(rooms, "Living Room").performClick();
        ShadowLooper.idleMainLooper();
        final View ceilingLights = StandInHome.row(rooms, "Ceiling Lights");
        final View reused = rooms.getAdapter().getView(rooms.getPositionForView(StandInHome.row(rooms, "Table Lamps")), ceilingLights, rooms);
        assertTrue(reused.findViewById(R.id.zone_checkbox).isEnabled());

        ((Zone) ProjectManager.getDomainObjectFromIntegrationID(CEILING_LIGHTS)).setLocked(true);
        ShadowLooper.idleMainLooper();
        assertTrue(reused.findViewById(R.id.zone_checkbox).isEnabled());
    }

    /** Homeowner editing on (Advanced settings), on a bridge that allows editing; the app started. */
    static DashboardActivity startEditing(final StandInHome home) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", true).commit();
        home.bridge().setEditPermissions(7, 7);
        return home.startApp().get();
    }

    /**
     * Answers the first edit's question (edit mode) with No (edits reach the lights only when
     * saved) and opens the editor the screen started.
     */
    static <T extends Activity> T openEditor(final Activity from, final Class<T> editor) {
        ShadowLooper.idleMainLooper();
        final AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        if (question != null && question.isShowing()) {
            question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        final Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        final T activity = Robolectric.buildActivity(editor, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Opens the chevron of the Living Room keypad's button with the engraving, on the keypad's tile
     * as the devices page shows it (built as PopoverFactory does); returns that button, or null
     * when the keypad shows no such button.
     */
    static Button editLivingRoomKeypadButton(final Activity dashboard, final String engraving) throws Exception {
        final KeypadGridCell keypad = new KeypadGridCell(dashboard,
                (DeviceGroup) ProjectManager.getDomainObjectFromIntegrationID(16).getParent());
        ((ViewGroup) dashboard.findViewById(android.R.id.content)).addView(keypad);
        keypad.findViewById(R.id.keypad_edit_button).performClick();
        ShadowLooper.idleMainLooper();
        for (View chevron : StandInHome.find(StandInHome.layout(keypad.getRootView()), View.class)) {
            if (chevron.getTag() instanceof KeypadControlHelper.ButtonInfo && chevron.hasOnClickListeners()
                    && engraving.equals(((KeypadControlHelper.ButtonInfo) chevron.getTag()).getButton().getEngraving())) {
                chevron.performClick();
                return ((KeypadControlHelper.ButtonInfo) chevron.getTag()).getButton();
            }
        }
        return null;
    }

    /** In the scene editor: Lights, the Living Room, its ceiling lights full on instead of 40%; saved. */
    static void ceilingLightsFullOnAndSave(final LevelEditorEXTREMEActivity editor) throws Exception {
        editor.findViewById(R.id.lights_layout).performClick();
        ShadowLooper.idleMainLooper();
        final ViewGroup rooms = editor.findViewById(R.id.editor_area_zone_list);
        StandInHome.row(rooms, "Living Room").performClick();
        ShadowLooper.idleMainLooper();
        StandInHome.row(rooms, "Ceiling Lights").findViewById(R.id.view_group_zone_detail_container).performClick();
        ShadowLooper.idleMainLooper();
        StandInHome.layout(editor.getWindow().getDecorView()).findViewById(R.id.dimmed_zonecontrol_on_button).performClick();
        save(editor);
    }

    /** The editor's Save; returns once the editor closes, its changes saved to the bridge. */
    static void save(final Activity editor) throws Exception {
        ShadowLooper.idleMainLooper();
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        StandInHome.waitFor("the editor to save and close", editor::isFinishing);
    }
}
