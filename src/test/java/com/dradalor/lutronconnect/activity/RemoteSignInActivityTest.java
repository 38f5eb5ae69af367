package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.CloudStandIn;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.interfaces.ISession;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A3: the splash's Sign in button opens the account sign-in; the account service's page that
 * carries the code is handed to the screen's WebViewClient (a WebView does not load here); the code
 * is exchanged for a token at the stand-in, the account's two homes are read and stored, and the
 * home selection lists them. A9: leaving the selection signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSignInActivityTest {

    private CloudStandIn mCloud;

    @Before
    public void startCloud() throws Exception {
        mCloud = new CloudStandIn()
                .reply("/oauth/token", 200, "{\"access_token\":\"token-1\",\"token_type\":\"bearer\"}")
                .reply("/api/v1/users/devices", 200, "[{\"serialnumber\":\"0012AB34CD56\",\"device_type\":\"Connect\",\"friendly_name\":\"Lake house\"},"
                        + "{\"serialnumber\":\"0012AB34CD57\",\"device_type\":\"Connect\",\"friendly_name\":\"Flat\"},"
                        + "{\"serialnumber\":\"0012AB34CD58\",\"device_type\":\"Other\",\"friendly_name\":\"Office\"}]");
    }

    @After
    public void stopCloud() {
        mCloud.stop();
    }

    @Test
    public void signIn_codeGivesTokenAndTheAccountsHomesToChooseFrom_thenSignOut() throws Exception {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        splash.findViewById(R.id.btn_license_accept_all).performClick();
        ShadowLooper.idleMainLooper();
        if (splash.findViewById(R.id.view_usage_data).getVisibility() == View.VISIBLE) {
            splash.findViewById(R.id.btn_continue).performClick();
            ShadowLooper.idleMainLooper();
        }
        splash.findViewById(R.id.btn_home_screen_sign_in_sign_up).performClick();
        final Intent signInIntent = waitForStarted(splash, RemoteSignInActivity.class);

        final RemoteSignInActivity signIn = Robolectric.buildActivity(RemoteSignInActivity.class, signInIntent).setup().get();
        final WebView webView = signIn.findViewById(R.id.web_view_remote_sign_in);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://" + mCloud.getAuthority() + "/oauth/authorize?"));
        // a page elsewhere with a "code" is not the service's
        assertEquals(false, shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://elsewhere.example/x?code=no"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://" + mCloud.getAuthority() + "/oauth/authorize/approve?code=code-7"));

        final Intent selectionIntent = waitForStarted(signIn, HomeSelectionActivity.class);
        assertTrue(mCloud.requests.toString(), mCloud.request("POST /oauth/token").contains("code=code-7"));
        assertTrue(mCloud.requests.toString(), mCloud.request("GET /api/v1/users/devices").startsWith("GET /api/v1/users/devices|Bearer token-1"));
        assertEquals("token-1", SystemManager.getInstance().getAccessToken());
        assertTrue(ApplicationModeHelper.isRemoteAccountMode());
        final ISession account = SessionManager.getInstance().getSession();

        final HomeSelectionActivity selection = Robolectric.buildActivity(HomeSelectionActivity.class, selectionIntent).setup().get();
        final ListView homes = selection.findViewById(R.id.lv_systems);
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < homes.getAdapter().getCount(); i++) {
            final View row = homes.getAdapter().getView(i, null, homes);
            names.add(texts(row));
        }
        assertEquals(names.toString(), 2, names.size());
        assertTrue(names.toString(), names.toString().contains("Lake house") && names.toString().contains("Flat"));

        // A9: back from the selection signs out of the account, once confirmed
        selection.onBackPressed();
        final AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(selection.getString(R.string.alert_message_confirm_sign_out), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(selection, SplashScreenActivity.class);
        waitForSignedOut(account);
    }

    private static String texts(final View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        final StringBuilder sb = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return sb.toString().trim();
    }

    /**
     * Waits for the sign-out to end the account's session and drop its token.
     */
    static void waitForSignedOut(final ISession account) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (SessionManager.getInstance().getSession() == account || account.getAuthStore().getAccessToken() != null) {
            assertTrue("still signed in", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    static Intent waitForStarted(final Activity activity, final Class<?> screen) throws InterruptedException {
        final long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            final Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && screen.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }
}
