package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.AccountHome;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.interfaces.ISession;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * On an account home, from the splash: the account page is the account service stand-in's
 * edit page, shown once it has loaded; the page's sign-out link signs the user out of the app too.
 */
@RunWith(RobolectricTestRunner.class)
public class EditAccountActivityTest {

    @Rule
    public final AccountHome home = new AccountHome();

    @Test
    public void accountPage_showsTheServicesEditPage_signOutLinkSignsOut() throws Exception {
        final EditAccountActivity account = Robolectric.buildActivity(EditAccountActivity.class,
                AccountHome.openSetting(home.openDashboard(), SettingsMenuEnum.ACCOUNT)).setup().get();
        // The session is taken before sign-out, so the wait below checks that this very session
        // ended.
        final ISession session = SessionManager.getInstance().getSession();
        final WebView page = account.findViewById(R.id.webview_edit_account);
        final String service = "https://" + home.cloud().getHost();
        assertEquals(service + "/users/edit", shadowOf(page).getLastLoadedUrl());
        final WebViewClient client = shadowOf(page).getWebViewClient();

        // No page really loads, so the client's callbacks are fired by hand. The page is expected
        // visible once loading finishes.
        client.onPageStarted(page, service + "/users/edit", null);
        client.onPageFinished(page, service + "/users/edit");
        assertEquals(View.VISIBLE, page.getVisibility());

        // a tapped link that does not sign out is just followed
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, service + "/help"));
        assertFalse(client.shouldOverrideUrlLoading(page, service + "/help"));
        // The token is still present, so following an ordinary link did not sign out.
        assertNotNull(SystemManager.getInstance().getAccessToken());

        // The hit test result tells the client which link was tapped. It is set before each
        // shouldOverrideUrlLoading call.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, service + "/users/sign_out"));
        // The web view still follows the sign-out link (false), while the app signs itself out and
        // starts over at the splash.
        assertFalse(client.shouldOverrideUrlLoading(page, service + "/users/sign_out"));
        RemoteSignInActivityTest.waitForStarted(account, SplashScreenActivity.class);
        RemoteSignInActivityTest.waitForSignedOut(session);
    }
}
