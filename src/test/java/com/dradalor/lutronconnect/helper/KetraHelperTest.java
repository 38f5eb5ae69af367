package com.dradalor.lutronconnect.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import android.app.AlertDialog;

import com.dradalor.lutronconnect.DemoHome;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.EmailSupportActivity;
import com.dradalor.lutronconnect.activity.SettingMenuActivity;
import com.dradalor.lutronconnect.fragments.setting.SettingMenuFragment;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.DealerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Ketra hub connection error (F6), from the settings item's alert: it offers to email the
 * installer (the support email screen, with the bridge's logs) and to retry. The retry reads the
 * bridge's LEAP service list, which needs the bridge: it is not run here (without a bridge its
 * read keeps the app's background executor busy past the test).
 */
@RunWith(RobolectricTestRunner.class)
public class KetraHelperTest {

    @Test
    public void hubOffline_emailInstallerAndRetry() throws Exception {
        final DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, DemoHome.open()).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        final SettingMenuActivity settings = Robolectric.buildActivity(SettingMenuActivity.class,
                shadowOf(dashboard).getNextStartedActivityForResult().intent).setup().get();
        ShadowLooper.idleMainLooper();
        final SettingMenuFragment menu = (SettingMenuFragment) settings.getSupportFragmentManager().findFragmentById(R.id.container);

        menu.showKetraHubConnectionErrorAlert();
        ShadowLooper.idleMainLooper();
        final AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        final TextView message = alert.findViewById(android.R.id.message);
        System.out.println("Ketra alert: " + message.getText());
        assertTrue(message.getText().toString().startsWith(settings.getString(R.string.error_message_ketra_offline)));

        // email the installer: the support screen for the dealer, with the bridge's logs
        final DealerInfo dealer = ProjectManager.getInstance().getDefaultProject().getDealerInfo();
        assertNotNull(dealer.getEmail());
        final Spanned text = (Spanned) message.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        final Intent email = shadowOf(settings).getNextStartedActivity();
        assertEquals(EmailSupportActivity.class.getName(), email.getComponent().getClassName());
        assertArrayEquals(new String[]{dealer.getEmail()}, email.getStringArrayExtra("SupportEmailRecipients"));
        assertTrue(email.getBooleanExtra("keyFetchBridgeLogs", false));
    }
}
