package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * D5: the account page shows the account service's edit page once it has loaded; the page's
 * sign-out link signs the user out of the app too.
 */
@RunWith(RobolectricTestRunner.class)
public class EditAccountActivityTest {

    @Test
    public void accountPage_showsEditPage_signOutLinkSignsOut() throws Exception {
        final AccountSession session = new AccountSession(RuntimeEnvironment.getApplication());
        SessionManager.getInstance().push(session);
        SystemManager.getInstance().storeAccessToken("token-1");

        final EditAccountActivity account = Robolectric.buildActivity(EditAccountActivity.class).setup().get();
        final WebView page = account.findViewById(R.id.webview_edit_account);
        assertEquals("https://device-login.example/users/edit", shadowOf(page).getLastLoadedUrl());
        final WebViewClient client = shadowOf(page).getWebViewClient();

        client.onPageStarted(page, "https://device-login.example/users/edit", null);
        client.onPageFinished(page, "https://device-login.example/users/edit");
        assertEquals(View.VISIBLE, page.getVisibility());

        // a tapped link that does not sign out is just followed
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://device-login.example/help"));
        assertFalse(client.shouldOverrideUrlLoading(page, "https://device-login.example/help"));
        assertEquals("token-1", SystemManager.getInstance().getAccessToken());

        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://device-login.example/users/sign_out"));
        assertFalse(client.shouldOverrideUrlLoading(page, "https://device-login.example/users/sign_out"));
        RemoteSignInActivityTest.waitForStarted(account, SplashScreenActivity.class);
        RemoteSignInActivityTest.waitForSignedOut(session);
    }
}
