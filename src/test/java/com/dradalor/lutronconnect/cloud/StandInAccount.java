package com.dradalor.lutronconnect.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.RemoteSignInActivity;
import com.dradalor.lutronconnect.activity.RemoteSignInActivityTest;
import com.dradalor.standin.cloud.AccountStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

/**
 * The account service stand-in (stubs/) with its one user, who has two homes (and one of another
 * kind of bridge); signs in from the screens as the user does.
 */
public class StandInAccount extends ExternalResource {

    public static final String EMAIL = "owner@home.example";
    public static final String PASSWORD = "correct horse";
    public static final String LAKE_HOUSE = "0012AB34CD56";
    public static final String FLAT = "0012AB34CD57";

    private AccountStandIn mCloud;

    @Override
    protected void before() throws Throwable {
        // The account service has a single user with these credentials.
        mCloud = new AccountStandIn(EMAIL, PASSWORD);
        mCloud.addHome(LAKE_HOUSE, "Connect", "Lake house");
        mCloud.addHome(FLAT, "Connect", "Flat");
        // The account's third home, of the other kind of bridge.
        mCloud.addHome("0012AB34CD58", "Other", "Office");
        // Started only after its homes are added, so every request sees all three.
        mCloud.start();
    }

    @Override
    protected void after() {
        mCloud.stop();
    }

    public AccountStandIn cloud() {
        return mCloud;
    }

    /**
     * Signs in on the sign-in screen the activity starts, playing its WebView: posts the user's
     * e-mail and password to the page the screen loads and hands the page the service sends the
     * browser on to (the one with the code) to the screen.
     *
     * @return the sign-in screen
     */
    public static RemoteSignInActivity signIn(final Activity from) throws Exception {
        final RemoteSignInActivity signIn = Robolectric.buildActivity(RemoteSignInActivity.class,
                RemoteSignInActivityTest.waitForStarted(from, RemoteSignInActivity.class)).setup().get();
        final WebView page = signIn.findViewById(R.id.web_view_remote_sign_in);
        final HttpsURLConnection post = (HttpsURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // The redirect is not followed, so its Location header, the page that carries the code,
        // can be read and handed to the screen.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Form encoding turns the space into "+", so the body carries
            // "password=correct+horse".
            out.write(("email=" + URLEncoder.encode(EMAIL, "UTF-8") + "&password="
                    + URLEncoder.encode(PASSWORD, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // Does what the WebView would do on that redirect, which is where the screen picks up the
        // code.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, post.getHeaderField("Location"));
        return signIn;
    }
}
