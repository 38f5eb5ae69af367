/*
 * Tests the Sonos part of a keypad button's level editor. The bridge's services are set up with a
 * Sonos household, two speakers and one favourite before the app opens. openEditor enables
 * editing, builds the Living Room keypad's control on the dashboard, and presses Edit and then the
 * "Bright" chevron. It answers the following question and builds the editor from the intent that
 * was started. The first test picks the Kitchen speaker and the Jazz Radio favourite, saves, and
 * reads the play assignment the bridge stored for the button's preset. The second test leaves
 * Sonos off and expects the editor to hide its speakers row.
 */
package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.LevelEditorEXTREMEActivity;
import com.dradalor.lutronconnect.common.KeypadControlHelper;
import com.dradalor.lutronconnect.fragments.EditorAudioPresetFragment;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SonosCommunicationManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.popover.KeypadGridCell;
import com.dradalor.standin.bridge.StandInServices;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * In the level editor of a keypad button (Living Room, "Bright"), the bridge's Sonos
 * household offers its speakers and favourites; the button is set to play a favourite on a speaker,
 * and the bridge keeps that as the play assignment of the button's preset.
 */
@RunWith(RobolectricTestRunner.class)
public class SonosTest {

    /**
     * Preset ID under which the bridge stores the play assignments made for the "Bright" button.
     */
    private static final String BRIGHT_PRESET = "1011";

    /**
     * Each test gets its own bridge, so services set in one test do not carry over.
     */
    @Rule
    public final StandInHome home = new StandInHome();

    @Test
    public void aButtonPlaysAFavouriteOnASpeaker() throws Exception {
        // The services are set up before the editor opens, so the app finds the household on its
        // first lookup.
        final StandInServices services = home.bridge().getServices();
        services.setServices(StandInServices.SONOS);
        services.addSonosSpeaker("Kitchen", "Play1");
        services.addSonosSpeaker("Patio", "Play5");
        services.addSonosFavorite("Jazz Radio");
        // Opens the editor with editing permissions set and the question answered.
        final LevelEditorEXTREMEActivity editor = openEditor();
        // The Sonos controls can be used only after the app has loaded the household.
        StandInHome.waitFor("the household", () -> SonosCommunicationManager.getInstance().isFavoriteHouseHoldSet());

        // The speakers row switches the editor's container to the audio presets fragment.
        StandInHome.click(editor.findViewById(R.id.speakers_layout));
        StandInHome.waitFor("the audio presets", () -> editor.getSupportFragmentManager()
                .findFragmentById(R.id.container) instanceof EditorAudioPresetFragment);
        // The play/pause option is found by its text, which comes from the app's own string.
        StandInHome.click(text(editor.getWindow().getDecorView(), editor.getString(R.string.sonos_play_or_pause_rooms)));
        // The empty speaker selection opens a dialog that lists the speakers.
        StandInHome.click(editor.findViewById(R.id.rl_no_speaker_selected_container));
        final AlertDialog speakers = (AlertDialog) ShadowDialog.getLatestDialog();
        ((View) text(speakers.getWindow().getDecorView(), "Kitchen").getParent()).findViewById(R.id.cb_speaker).performClick();
        // Confirms the selection, which then holds only Kitchen; Patio stays unchosen.
        speakers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The favourites row opens a second dialog, which becomes the latest one.
        StandInHome.click(editor.findViewById(R.id.rl_favorite_sonos_station));
        StandInHome.click(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Jazz Radio"));
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);

        // Polled until the save reaches the bridge; the exact list is checked next.
        StandInHome.waitFor("the saved assignment", () -> !services.getSonosPlayAssignments(BRIGHT_PRESET).isEmpty());
        // Exactly one assignment is expected, pairing the favourite with the one chosen speaker.
        assertEquals(Collections.singletonList("Jazz Radio on Kitchen"), services.getSonosPlayAssignments(BRIGHT_PRESET));
    }

    /**
     * No services are set here, so the bridge offers no Sonos household.
     */
    @Test
    public void withoutSonosTheEditorHasNoSpeakers() throws Exception {
        final LevelEditorEXTREMEActivity editor = openEditor();

        // Polled because the row is hidden only after the household lookup comes back empty.
        StandInHome.waitFor("the household looked for", () -> editor.findViewById(R.id.speakers_layout).getVisibility() == View.GONE);
        assertFalse(SonosCommunicationManager.getInstance().isFavoriteHouseHoldSet());
    }

    /**
     * With homeowner editing on, on the dashboard the Living Room keypad's Edit, then the chevron of
     * its "Bright" button (the keypad's popover content is built here as PopoverFactory builds it:
     * the tile opens it only at the end of a drawn animation).
     */
    private LevelEditorEXTREMEActivity openEditor() throws Exception {
        // Every bit of both edit permission masks is set.
        home.bridge().setEditPermissions(0xFF, 0xFF);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.dradalor.lutronhome.enable_homeowner_editing", true).commit();
        // Opens the app through the splash, so it connects and loads the project first.
        final DashboardActivity dashboard = home.openFromSplash();
        // Searches every device group in every room under the root area; the last group named
        // "Living Room Entry" wins, and keypad stays null if there is none.
        DeviceGroup keypad = null;
        for (Area room : ProjectManager.getInstance().getDefaultProject().getRootArea().getAreas()) {
            for (DeviceGroup group : room.getAllDeviceGroups()) {
                keypad = "Living Room Entry".equals(group.getName()) ? group : keypad;
            }
        }
        // The control is added to the activity's content so its views are attached to a window;
        // chevron only accepts views for which isShown is true.
        final KeypadGridCell cell = new KeypadGridCell(dashboard, keypad);
        ((ViewGroup) dashboard.findViewById(android.R.id.content)).addView(cell);
        ShadowLooper.idleMainLooper();
        // Edit shows the chevrons on the keypad's buttons.
        StandInHome.click(StandInHome.layout(cell).findViewById(R.id.keypad_edit_button));
        StandInHome.click(chevron(StandInHome.layout(cell), "Bright"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The question after the chevron was answered with its positive button, unlike
        // SceneEditTest.openEditor, which answers No. Idling lets the dashboard start the editor.
        ShadowLooper.idleMainLooper();
        // The editor is built from the intent the dashboard started.
        final LevelEditorEXTREMEActivity editor = Robolectric.buildActivity(LevelEditorEXTREMEActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    /**
     * Depth-first, pre-order search for the first shown, clickable view whose tag is a ButtonInfo
     * for a button with this engraving. Returns null when there is none.
     */
    private static View chevron(View view, String engraving) {
        if (view.getTag() instanceof KeypadControlHelper.ButtonInfo && view.isShown() && view.hasOnClickListeners()
                && engraving.equals(((KeypadControlHelper.ButtonInfo) view.getTag()).getButton().getEngraving())) {
            return view;
        }
        // The instanceof test is part of the loop condition, so a leaf view ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final View found = chevron(((ViewGroup) view).getChildAt(i), engraving);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Lays the tree out first, then finds the view showing exactly this text.
     */
    private static View text(View root, String text) {
        return StandInHome.withText(StandInHome.layout(root), text);
    }
}
