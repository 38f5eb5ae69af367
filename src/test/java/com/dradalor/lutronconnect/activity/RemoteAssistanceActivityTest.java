/*
 * Follows a remote assistance code through its life: created on first open, shared by e-mail, then
 * revoked. The AccountHome rule supplies a signed-in home and a reachable account service. The
 * test opens the dashboard through that rule, goes to Help and then to assistance, and builds each
 * activity from the intent the previous one recorded. Replies from the service arrive off the main
 * thread, so the appearance of the code and its later removal are both polled, with the main
 * looper idled between checks. The shared link is then requested over real HTTP with redirects
 * off, so the test can read where it points.
 */
package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.AccountHome;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * On an account home, from the splash: Help's remote assistance, with no code yet, has the
 * account service stand-in create one and shows it; e-mailing it shares the service's link,
 * which leads to the app's remote-access link with the code; revoking it (confirmed) deletes it
 * and clears the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAssistanceActivityTest {

    /**
     * cloud() on this rule is the service whose host the shared link must name.
     */
    @Rule
    public final AccountHome home = new AccountHome();

    @Test
    public void createShareRevokeCode() throws Exception {
        final HelpScreenActivity help = Robolectric.buildActivity(HelpScreenActivity.class,
                AccountHome.openSetting(home.openDashboard(), SettingsMenuEnum.HELP)).setup().get();
        help.launchRemoteAssistanceScreen();
        final RemoteAssistanceActivity assistance = Robolectric.buildActivity(RemoteAssistanceActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        final TextView otp = assistance.findViewById(R.id.tv_otp);
        // One deadline covers both waits below, so creating and revoking the code must finish
        // within 20 seconds together.
        final long end = System.currentTimeMillis() + 20000;
        // A created code shows as exactly six digits; an empty view, or anything else still shown
        // before the reply, keeps the loop waiting.
        while (!otp.getText().toString().matches("\\d{6}")) {
            assertTrue("shown: " + otp.getText(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        final String code = otp.getText().toString();

        assistance.findViewById(R.id.btn_email_installer).performClick();
        // E-mailing starts a chooser, and the message text sits on the Intent wrapped inside it as
        // EXTRA_INTENT, not on the chooser itself.
        final Intent chooser = shadowOf(assistance).getNextStartedActivity();
        final String message = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The link must be https on the service's own host, quoted so its dots match literally,
        // followed by /api/v1/deeplink; \S* takes the rest up to the first whitespace.
        final Matcher link = Pattern.compile("https://" + Pattern.quote(home.cloud().getHost()) + "/api/v1/deeplink\\S*").matcher(message);
        assertTrue(message, message.contains(code) && link.find());
        final HttpURLConnection follow = (HttpURLConnection) new URL(link.group()).openConnection();
        // Redirects are turned off so the Location header of the service's first reply can be read
        // instead of followed.
        follow.setInstanceFollowRedirects(false);
        // The otp query parameter of the redirect target must equal the code on screen; for
        // example, if 123456 is shown, the target must carry otp=123456.
        assertEquals(code, Uri.parse(follow.getHeaderField("Location")).getQueryParameter("otp"));

        assistance.findViewById(R.id.btn_revoke_container).performClick();
        // Revoking asks for confirmation, and pressing the positive button of the latest dialog
        // gives it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty code view is how the screen shows that the deletion has finished.
        while (!otp.getText().toString().isEmpty()) {
            assertTrue("shown: " + otp.getText(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
