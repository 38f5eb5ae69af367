package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.cloud.StandInAccount;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Bridge firmware update: a bridge on old firmware (a LEAP version that needs assistance)
 * opens from the splash, whose firmware check finds it on the network and asks the
 * app-coordination server (at the account service stand-in), which requires the update; the
 * settings then offer "bridge update", whose screen leads to the reasons (more info) and to the
 * installer's instructions.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeUpdateRequiredActivityTest {

    @Rule
    public final StandInAccount cloud = new StandInAccount();

    @Rule
    public final StandInHome home = new StandInHome();

    @Test
    public void oldFirmware_settingsItemInformationAndInstructions() throws Exception {
        // Must be set before the splash opens: its check asks about the firmware the bridge
        // advertises. The LEAP version is the one that needs assistance.
        home.bridge().getPairing().setFirmware("01.05.10f000", 1.106);
        final SettingMenuActivity settings = StandInHome.openSettings(home.openFromSplash());
        // the firmware check found the bridge on the network and asked about the firmware it advertises
        assertEquals("01.05.10f000", cloud.cloud().getCheckedFirmware());

        // This row is offered only because the check required the update.
        StandInHome.settingsRow(settings, SettingsMenuEnum.BRIDGE_UPDATE).performClick();
        final Intent updateIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(BridgeUpdateRequiredActivity.class.getName(), updateIntent.getComponent().getClassName());
        final BridgeUpdateRequiredActivity update = Robolectric.buildActivity(BridgeUpdateRequiredActivity.class, updateIntent).setup().get();
        ShadowLooper.idleMainLooper();

        // more info: why the update is needed
        final TextView moreInfo = update.findViewById(R.id.tv_bridge_update_more_info);
        // More info must be shown for a required update.
        assertEquals(View.VISIBLE, moreInfo.getVisibility());
        moreInfo.performClick();
        final Intent infoIntent = shadowOf(update).getNextStartedActivity();
        assertEquals(UpdateBridgeInformationActivity.class.getName(), infoIntent.getComponent().getClassName());
        final UpdateBridgeInformationActivity info = Robolectric.buildActivity(UpdateBridgeInformationActivity.class, infoIntent).setup().get();
        ShadowLooper.idleMainLooper();
        final CharSequence explanation = ((TextView) info.findViewById(R.id.tv_update_explanation)).getText();
        System.out.println("Why: " + explanation);
        assertTrue(explanation.length() > 0);

        // the "tap for instructions" link in the description
        final TextView description = update.findViewById(R.id.tv_bridge_update_description);
        // The description must be a Spanned to hold the link; any other text fails the cast.
        final Spanned text = (Spanned) description.getText();
        final ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Exactly one link: the instructions.
        assertEquals(1, links.length);
        // The span is called directly, as a tap on that part of the text would.
        links[0].onClick(description);
        final Intent instructionsIntent = shadowOf(update).getNextStartedActivity();
        assertEquals(UpdateInstructionsForInstallerActivity.class.getName(), instructionsIntent.getComponent().getClassName());
        final UpdateInstructionsForInstallerActivity instructions = Robolectric.buildActivity(UpdateInstructionsForInstallerActivity.class, instructionsIntent).setup().get();
        ShadowLooper.idleMainLooper();
        final RecyclerView steps = instructions.findViewById(R.id.rv_update_instructions);
        // At least one instruction step is listed.
        assertTrue("instruction steps", steps.getAdapter().getItemCount() > 0);
    }
}
