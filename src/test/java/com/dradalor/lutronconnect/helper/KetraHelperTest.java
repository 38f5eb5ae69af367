package com.dradalor.lutronconnect.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.EmailSupportActivity;
import com.dradalor.lutronconnect.activity.SettingMenuActivity;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Ketra hub connection error, on a home with a Ketra project whose bridge reports the Ketra
 * hub unreachable: the settings show the hub connection row, its alert offers to email the
 * installer (the support email screen, with the bridge's logs) and to retry; a retry that reads the
 * bridge's service list with the hub still offline shows the alert again, one after the hub is
 * back closes the settings as refreshed, and the row is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class KetraHelperTest {

    /**
     * The bridge is given a project with a Ketra project in it by inserting the element just
     * before the closing tag.
     */
    @Rule
    public final StandInHome home = new StandInHome(true, xml -> xml.replace("</Project>", "<KetraProject /></Project>"));

    @Test
    public void hubOffline_rowAndAlertUntilARetryFindsItBack() throws Exception {
        // Set before the app loads so that the settings open with the hub connection row.
        home.bridge().getServices().setKetraHubOnline(false);
        final DashboardActivity dashboard = home.openFromSplash();
        final SettingMenuActivity settings = StandInHome.openSettings(dashboard);

        StandInHome.click(StandInHome.settingsRow(settings, SettingsMenuEnum.KETRA_HUB_CONNECTION));
        final AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        final TextView message = alert.findViewById(android.R.id.message);
        // The message goes on past the offline text (it also carries the email link), so only its
        // beginning is compared.
        assertTrue(message.getText().toString().startsWith(settings.getString(R.string.error_message_ketra_offline)));

        // retry with the hub still offline: the alert again
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final AlertDialog again = nextAlert(alert);

        // email the installer: the support screen for the dealer, with the bridge's logs
        final TextView againMessage = again.findViewById(android.R.id.message);
        final Spanned text = (Spanned) againMessage.getText();
        // The first link in the message is the one that emails the installer; a message with no
        // link would fail here.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(againMessage);
        final Intent email = shadowOf(settings).getNextStartedActivity();
        assertEquals(EmailSupportActivity.class.getName(), email.getComponent().getClassName());
        assertArrayEquals(new String[]{"installer@dradalor.example"}, email.getStringArrayExtra("SupportEmailRecipients"));
        assertTrue(email.getBooleanExtra("keyFetchBridgeLogs", false));

        // the hub is back: retry closes the settings as refreshed, and the row is gone
        home.bridge().getServices().setKetraHubOnline(true);
        // The alert does not stay open after the email link, so the row is tapped again to bring
        // it back for the retry.
        StandInHome.click(StandInHome.settingsRow(settings, SettingsMenuEnum.KETRA_HUB_CONNECTION));
        nextAlert(again).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The retry reaches the bridge asynchronously, so the test waits for the settings to close
        // themselves.
        StandInHome.waitFor("the settings closed", settings::isFinishing);
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("ketra_service_refreshed", false));
        // A fresh settings screen is opened, since the row has to be gone from what is built after
        // the refresh.
        assertNull(StandInHome.settingsRow(StandInHome.openSettings(dashboard), SettingsMenuEnum.KETRA_HUB_CONNECTION));
    }

    /** Waits for an alert other than the previous one (the retry shows a progress dialog first). */
    private static AlertDialog nextAlert(AlertDialog previous) throws Exception {
        StandInHome.waitFor("the alert", () -> {
            final Dialog latest = ShadowDialog.getLatestDialog();
            // Skips the alert already shown, the retry's progress dialog, and any dialog that has
            // been dismissed.
            return latest != previous && !(latest instanceof ProgressDialog) && latest.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
