package com.dradalor.lutronconnect.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.SettingMenuActivity;
import com.dradalor.lutronconnect.cloud.AccountHome;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.voice.activity.VoiceAliasConfigActivity;
import com.dradalor.lutronconnect.voice.activity.VoiceIntegrationAreaTreeActivity;
import com.dradalor.lutronconnect.voice.activity.VoiceIntegrationLandingScreenActivity;
import com.dradalor.lutronconnect.voice.fragment.VoiceIntegrationBridgeFirmwareErrorFragment;
import com.dradalor.uicomponents.views.ClearableEditText;
import com.dradalor.standin.bridge.StandInServices;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * On an account home: the names the voice assistants know the home's scenes and lights by. From
 * the settings, a scene and a light get names, which the bridge keeps as aliases that Alexa
 * exposes; the voice screen lists them; a changed name is saved on the bridge and read back when
 * the screen opens again. The screen shows the assistants as not paired until the account's
 * integrations report Alexa. A name already in use is not saved: a header tells to change the
 * marked names.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceAliasTest {

    @Rule
    public final AccountHome home = new AccountHome();

    @Test
    public void scenesAndLightsGetNamesTheBridgeKeeps() throws Exception {
        final SettingMenuActivity settings = StandInHome.openSettings(home.openDashboard());
        ActivityController<VoiceIntegrationLandingScreenActivity> voice = openVoice(settings);

        name(voice, "Living Room", "Bright", "Movie Time");
        assertNotNull("scene listed", listed(voice, "Movie Time"));
        // The pairing error stays shown until the account's integrations include Alexa.
        assertTrue("not paired", voice.get().findViewById(R.id.rounded_view_pairing_error).isShown());
        // Switches the list to lights; active_scenes switches it back to scenes.
        StandInHome.click(voice.get().findViewById(R.id.active_devices));
        name(voice, "Kitchen", "Pendants", "Island Lights");
        assertNotNull("light listed", listed(voice, "Island Lights"));
        StandInHome.click(voice.get().findViewById(R.id.active_scenes));
        // Naming the same scene again replaces its alias, so Movie Time is no longer kept.
        name(voice, "Living Room", "Bright", "Cinema");

        // LinkedHashMap equals any map with the same entries. The button and zone paths are the
        // keys the bridge's services use for the aliases.
        final Map<String, String> aliases = new LinkedHashMap<>();
        aliases.put("/button/7371", "Cinema");
        aliases.put("/zone/20", "Island Lights");
        assertEquals(aliases, home.bridge().getServices().getAliasNames());

        // read back from the bridge when the screen opens again, with Alexa paired meanwhile
        home.cloud().addIntegration(home.system().getMacAddress(), "alexa-skill", "Alexa");
        // Destroyed so that the reopened screen reads the names and the pairing again.
        voice.pause().stop().destroy();
        voice = openVoice(settings);
        assertNotNull(listed(voice, "Cinema"));
        assertFalse("paired", voice.get().findViewById(R.id.rounded_view_pairing_error).isShown());
        StandInHome.click(voice.get().findViewById(R.id.active_devices));
        assertNotNull(listed(voice, "Island Lights"));

        StandInHome.click(voice.get().findViewById(R.id.active_scenes));
        // Island Lights is already the light's name, so this save is refused.
        final TextView header = save(voice, "Living Room", "Bright", "Island Lights").findViewById(R.id.voice_alias_error_header);
        StandInHome.waitFor("the error", header::isShown);
        assertEquals("Some names can't be used. Change the marked names and save again.", header.getText().toString());
        // After the refused save, the bridge still holds the same aliases.
        assertEquals(aliases, home.bridge().getServices().getAliasNames());
    }

    @Test
    public void bridgeWithoutVoiceServicesAsksForAFirmwareUpdate() throws Exception {
        // The bridge offers SONOS only, with no voice service.
        home.bridge().getServices().setServices(StandInServices.SONOS);

        final ActivityController<VoiceIntegrationLandingScreenActivity> voice =
                openVoice(StandInHome.openSettings(home.openDashboard()));

        assertTrue(voice.get().getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof VoiceIntegrationBridgeFirmwareErrorFragment);
    }

    /** The settings' voice row opens the voice screen, which reads the names from the bridge. */
    private static ActivityController<VoiceIntegrationLandingScreenActivity> openVoice(SettingMenuActivity settings) throws Exception {
        StandInHome.click(StandInHome.settingsRow(settings, SettingsMenuEnum.VOICE_INTEGRATION));
        final ActivityController<VoiceIntegrationLandingScreenActivity> voice = Robolectric.buildActivity(
                VoiceIntegrationLandingScreenActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // The screen shows a dialog while it reads the names, and the names are loaded once it
        // closes. This relies on a dialog having been shown.
        StandInHome.waitFor("the names", () -> !ShadowDialog.getLatestDialog().isShowing());
        return voice;
    }

    /** The item gets the name (see save), saved, and back on the voice screen. */
    private static void name(ActivityController<VoiceIntegrationLandingScreenActivity> voice, String room,
                             String item, String name) throws Exception {
        final VoiceAliasConfigActivity config = save(voice, room, item, name);
        // The config screen finishes once the save is done.
        StandInHome.waitFor("saved", config::isFinishing);
        // Restarted and resumed, as the voice screen is when the config screen closes over it.
        voice.restart().resume();
    }

    /**
     * Add/remove on the voice screen, the room in the area tree, and in the room's list the item
     * (ticked if it was not) gets the name and Save is tapped; returns the room's list.
     */
    private static VoiceAliasConfigActivity save(ActivityController<VoiceIntegrationLandingScreenActivity> voice, String room,
                                                 String item, String name) throws Exception {
        // the screen takes one tap a second
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        StandInHome.click(voice.get().findViewById(R.id.tv_add_remove_scenes_devices));
        // Paused and stopped, as it is while the area tree covers it.
        voice.pause().stop();
        final VoiceIntegrationAreaTreeActivity tree = Robolectric.buildActivity(VoiceIntegrationAreaTreeActivity.class,
                shadowOf(voice.get()).getNextStartedActivity()).setup().get();
        StandInHome.click(StandInHome.withText(StandInHome.layout(tree.getWindow().getDecorView()), room));
        final VoiceAliasConfigActivity config = Robolectric.buildActivity(VoiceAliasConfigActivity.class,
                shadowOf(tree).getNextStartedActivityForResult().intent).setup().get();
        // The item's text sits two levels below its row, and the row holds the tick box and the
        // name field.
        final View row = (View) StandInHome.withText(StandInHome.layout(config.getWindow().getDecorView()), item)
                .getParent().getParent();
        final CheckBox box = row.findViewById(R.id.cb_scene_alias);
        // Ticked only when it is not, because a click on a ticked box would untick it.
        if (!box.isChecked()) {
            box.performClick();
        }
        final ClearableEditText alias = row.findViewById(R.id.edt_alias);
        // Focus is given before the text is set, as when a user types into the field.
        alias.giveFocus();
        alias.setText(name);
        tree.finish();
        // Save is reached through the options menu.
        shadowOf(config).clickMenuItem(R.id.action_save);
        return config;
    }

    private static View listed(ActivityController<VoiceIntegrationLandingScreenActivity> voice, String name) {
        return StandInHome.withText(StandInHome.layout(voice.get().getWindow().getDecorView()), name);
    }
}
