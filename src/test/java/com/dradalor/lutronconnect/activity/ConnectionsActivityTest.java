package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.cloud.AccountHome;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.fragments.setting.ConnectionsDetailsFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * On an account home, from the splash: the home's connections list the services the account
 * service stand-in reports for it; a service's details (its type, and no stray labels) offer its
 * removal, which asks first, naming the service and its scope, and revokes it there.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsActivityTest {

    @Rule
    public final AccountHome home = new AccountHome();

    @Test
    public void listDetailsRemove() throws Exception {
        // Registered under the home's MAC address; "voice-1" is the id the revocation is checked
        // against at the end.
        home.cloud().addIntegration(home.system().getMacAddress(), "voice-1", "Voice Helper");
        // AccountHome.openSetting turns the dashboard into the intent for the Homes settings
        // screen, which is Edit home.
        final EditHomeActivity editHome = Robolectric.buildActivity(EditHomeActivity.class,
                AccountHome.openSetting(home.openDashboard(), SettingsMenuEnum.HOMES)).setup().get();
        editHome.findViewById(R.id.tv_edit_home_connections).performClick();
        // waitForStarted returns the intent Edit home started, which is then used to build the
        // Connections screen.
        final ConnectionsActivity connections = Robolectric.buildActivity(ConnectionsActivity.class,
                RemoteSignInActivityTest.waitForStarted(editHome, ConnectionsActivity.class)).setup().get();
        final RecyclerView list = connections.findViewById(R.id.rv_paired_organizations);
        View row = null;
        // The same deadline bounds the removal wait at the end, so the two waits share 20 seconds.
        final long end = System.currentTimeMillis() + 20000;
        while (row == null) {
            // The check runs before each pass, so the test fails once 20 seconds have gone by
            // without a matching row.
            assertTrue("no row", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // A RecyclerView creates its rows as children only in a layout pass, so it is measured
            // 1080 pixels wide and at most 4000 tall, then laid out.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            // Every child is checked, so if several rows contain the name the last one is kept.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), "Voice Helper")) {
                    row = list.getChildAt(i);
                }
            }
        }

        row.performClick();
        ShadowLooper.idleMainLooper();
        // The details fragment replaces what the container showed, which is why it is looked up by
        // the container's id.
        final Fragment details = connections.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(String.valueOf(details), details instanceof ConnectionsDetailsFragment);
        final TextView remove = details.getView().findViewById(R.id.tv_remove_pairing);
        // The remove label must be visible and name the service.
        assertTrue(remove.getText().toString(), remove.isShown() && remove.getText().toString().contains("Voice Helper"));
        // StandInHome.layout lays out the details list so its rows exist before they are searched
        // for "Type".
        assertTrue("type section", hasText(StandInHome.layout(details.getView().findViewById(R.id.pairing_recycler_view)), "Type"));
        // A view showing the literal text "Text" would be an unfilled label.
        assertTrue("stray label", StandInHome.withText(details.getView(), "Text") == null);

        remove.performClick();
        ShadowLooper.idleMainLooper();
        final String question = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The part in parentheses is the connection's scope, so only the text around it is fixed.
        assertTrue(question, question.startsWith("Remove the connection to Voice Helper (")
                && question.endsWith(")? Voice Helper will no longer be able to control your home."));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (home.cloud().hasIntegration(home.system().getMacAddress(), "voice-1")) {
            assertTrue("not revoked", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /**
     * Searches the tree depth-first and returns at the first TextView whose text contains the
     * string; an empty string matches any TextView.
     */
    private static boolean hasText(final View view, final String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
