package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.CloudStandIn;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * D7: Help's remote assistance on an account home with no code yet creates one at the cloud
 * stand-in and shows it; e-mailing it shares the remote-access link with the code; revoking it
 * (confirmed) deletes it and clears the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAssistanceActivityTest {

    private CloudStandIn mCloud;

    @Before
    public void accountHome() throws Exception {
        mCloud = new CloudStandIn()
                .reply("/integration/authorization/code", 200, "{\"remote_access_codes\":[]}")
                .reply("/integration/authorization/code/generate", 200, "{\"remote_access_code\":\"482913\",\"expires_in\":86400,\"claimed\":false}");
        final Application app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().push(new AccountSession(app));
        SystemManager.getInstance().storeAccessToken("token-1");
        SystemManager.getInstance().addOrUpdateSystem(app, null, "0012AB34CD56", null, true, "Lake house");
        // the home's project as read from its bridge (this screen needs one): a root area
        ProjectManager.getInstance().getDefaultProject().addArea(new Area());
    }

    @After
    public void stopCloud() {
        ProjectManager.getInstance().resetProject();
        mCloud.stop();
    }

    @Test
    public void createShareRevokeCode() throws Exception {
        final HelpScreenActivity help = Robolectric.buildActivity(HelpScreenActivity.class).setup().get();
        help.launchRemoteAssistanceScreen();
        final Intent intent = shadowOf(help).getNextStartedActivity();
        final RemoteAssistanceActivity assistance = Robolectric.buildActivity(RemoteAssistanceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        final TextView otp = assistance.findViewById(R.id.tv_otp);
        waitForText(otp, "482913");
        assertTrue(mCloud.requests.toString(), mCloud.request("GET /integration/authorization/code").contains("|Bearer token-1|"));
        assertTrue(mCloud.requests.toString(), mCloud.request("POST /integration/authorization/code/generate").contains("0012AB34CD56"));

        assistance.findViewById(R.id.btn_email_installer).performClick();
        final Intent chooser = shadowOf(assistance).getNextStartedActivity();
        final String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(message, message.contains("482913") && message.contains(mCloud.getAuthority() + "/api/v1/deeplink"));

        assistance.findViewById(R.id.btn_revoke_container).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForText(otp, "");
        assertNotNull(mCloud.requests.toString(), mCloud.request("DELETE /integration/authorization/code"));
    }

    private static void waitForText(final TextView view, final String text) throws InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        while (!text.equals(view.getText().toString())) {
            assertTrue("shown: " + view.getText(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(text, view.getText().toString());
    }
}
