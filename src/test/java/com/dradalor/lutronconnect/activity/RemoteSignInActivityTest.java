/*
 * Covers three cases from the splash: signing in to an account, a home deleted on the phone
 * staying out of later home lists, and a forged sign-in code being refused. The StandInAccount
 * rule provides the account service, and StandInAccount.signIn drives its page until the app moves
 * on. Each next screen is found with waitForStarted, which polls the intents an activity has
 * recorded. Sessions come from the SessionManager singleton and homes from the SystemManager
 * singleton. For that reason, each test here that signs in also signs out and waits in
 * waitForSignedOut before it ends. waitForStarted is also called from another test class.
 */
package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.StandInAccount;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.interfaces.ISession;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * At the account service stand-in: the splash's Sign in opens the service's page, where the
 * user signs in; the code the page ends on is exchanged for a token, and the account's two homes
 * of the app's kind are offered to choose from. Leaving the choice signs out. A code the
 * service never issued signs nobody in, and another site's "code" is not taken.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSignInActivityTest {

    /**
     * Each test reaches the account service through this rule; cloud() is used to add homes and to
     * read the host.
     */
    @Rule
    public final StandInAccount account = new StandInAccount();

    @Test
    public void signIn_offersTheAccountsHomes_leavingSignsOut() throws Exception {
        final SplashScreenActivity splash = DemoHomeSession.startSplash();
        splash.findViewById(R.id.btn_home_screen_sign_in_sign_up).performClick();
        // signIn is given the splash and returns the activity whose recorded intents are then
        // polled for the home selection screen.
        final Intent selectionIntent = waitForStarted(StandInAccount.signIn(splash), HomeSelectionActivity.class);
        // Reaching the selection screen must also have switched the app into remote account mode.
        assertTrue(ApplicationModeHelper.isRemoteAccountMode());
        // This session is kept so waitForSignedOut can later check that exactly this session was
        // replaced and its token dropped.
        final ISession session = SessionManager.getInstance().getSession();

        final HomeSelectionActivity selection = Robolectric.buildActivity(HomeSelectionActivity.class, selectionIntent).setup().get();
        final ListView homes = selection.findViewById(R.id.lv_systems);
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < homes.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with no recycled view, then flattened to its
            // text, because a row may nest several TextViews.
            names.add(texts(homes.getAdapter().getView(i, null, homes)));
        }
        // The list's text is the failure message, so a wrong count shows what was offered.
        assertEquals(names.toString(), 2, names.size());
        assertTrue(names.toString(), names.toString().contains("Lake house") && names.toString().contains("Flat"));

        // Back on the selection screen asks to confirm sign-out, and confirming it must send the
        // app to the splash.
        selection.onBackPressed();
        final AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(selection.getString(R.string.alert_message_confirm_sign_out), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStarted(selection, SplashScreenActivity.class);
        waitForSignedOut(session);
    }

    @Test
    public void homeDeletedWhileTheAccountStillListsIt_staysGoneOnLaterHomeLists() throws Exception {
        // The account gets an extra home before sign-in, so the list it returns holds more than
        // the home that is later deleted.
        account.cloud().addHome("0012AB34CD59", "Connect", "Barn");
        final SplashScreenActivity splash = DemoHomeSession.startSplash();
        splash.findViewById(R.id.btn_home_screen_sign_in_sign_up).performClick();
        waitForStarted(StandInAccount.signIn(splash), HomeSelectionActivity.class);
        // as deleting the home on the edit home screen does; the account still lists it a while
        final ProcessorSystem lakeHouse = lakeHouse();
        // The home is first removed from the phone and then tracked as recently deleted. The later
        // null check holds only if that tracking makes the fetched lists leave this home out while
        // the account still returns it.
        SystemManager.getInstance().deleteSystem(splash, lakeHouse);
        SystemManager.getInstance().trackRecentlyDeletedSystem(lakeHouse);

        // the app starts over after the deletion, and again later; each start fetches the home list
        Intent selectionIntent = null;
        // Two starts rather than one: the home must stay gone on a later fetch as well as on the
        // first one after deletion. The last selection intent is kept for signing out.
        for (int i = 0; i < 2; i++) {
            selectionIntent = waitForStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get(),
                    HomeSelectionActivity.class);
        }
        assertNull(lakeHouse());

        // leaving signs out, for the tests that follow
        SystemManager.getInstance().stopTrackingRecentlyDeletedSystem();
        final ISession session = SessionManager.getInstance().getSession();
        final HomeSelectionActivity selection = Robolectric.buildActivity(HomeSelectionActivity.class, selectionIntent).setup().get();
        selection.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForSignedOut(session);
    }

    /**
     * Searches the stored homes for the one whose MAC address equals LAKE_HOUSE, ignoring case,
     * and returns null when none matches.
     */
    private static ProcessorSystem lakeHouse() {
        for (ProcessorSystem system : SystemManager.getInstance().getSystems()) {
            if (StandInAccount.LAKE_HOUSE.equalsIgnoreCase(system.getMacAddress())) {
                return system;
            }
        }
        return null;
    }

    @Test
    public void codeTheServiceNeverIssued_signsNobodyIn() throws Exception {
        final SplashScreenActivity splash = DemoHomeSession.startSplash();
        splash.findViewById(R.id.btn_home_screen_sign_in_sign_up).performClick();
        final RemoteSignInActivity signIn = Robolectric.buildActivity(RemoteSignInActivity.class,
                waitForStarted(splash, RemoteSignInActivity.class)).setup().get();
        final WebView page = signIn.findViewById(R.id.web_view_remote_sign_in);
        // A URL on another host that merely carries a code parameter must be left to the WebView
        // (false), so no sign-in starts from it.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/x?code=no"));
        // The service's own native-authorize URL must be taken over by the app (true), which then
        // tries to exchange the forged code.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "https://" + account.cloud().getHost() + "/oauth/authorize/native?code=forged"));

        final String message = signIn.getString(R.string.alert_message_unable_to_sign_in);
        final long end = System.currentTimeMillis() + 10000;
        // Polls until the latest dialog carries the unable-to-sign-in message. String.valueOf
        // turns a missing message into "null" instead of throwing.
        while (ShadowAlertDialog.getLatestAlertDialog() == null
                || !message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))) {
            assertTrue("no dialog", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The failed exchange must leave no access token behind.
        assertNull(SystemManager.getInstance().getAccessToken());
    }

    /**
     * Flattens a view tree to its text, depth first. A TextView gives its own text, a ViewGroup
     * gives its children's texts joined by spaces, and any other view gives an empty string. For
     * example, a row holding TextViews "Flat" and "Main" gives "Flat Main". Trimming drops the
     * trailing space added after each child.
     */
    private static String texts(final View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        final StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i))).append(' ');
            }
        }
        return sb.toString().trim();
    }

    /**
     * Waits for the sign-out to end the account's session and drop its token.
     */
    static void waitForSignedOut(final ISession account) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        // Both conditions must end: the manager's session must be a different object, and the old
        // session's auth store must hold no access token. The loop fails after 10 seconds.
        while (SessionManager.getInstance().getSession() == account || account.getAuthStore().getAccessToken() != null) {
            assertTrue("still signed in", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Idles the main looper so posted starts happen, then reads one recorded intent, every 50 ms
     * for up to 20 seconds, and returns the first whose component is the given class. Intents for
     * other screens, or without a component, are taken off the queue and dropped, so the caller
     * can't read them afterwards. If nothing matches in time, it throws an AssertionError that
     * names the screen.
     */
    public static Intent waitForStarted(final Activity activity, final Class<?> screen) throws InterruptedException {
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
