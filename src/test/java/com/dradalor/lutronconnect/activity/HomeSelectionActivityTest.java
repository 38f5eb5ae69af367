package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.StandInAccount;
import com.dradalor.lutronconnect.manager.SystemManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A8 at the account service stand-in: once signed in, choosing one of the account's homes asks the
 * service for the home's remote credentials; a home the service has no broker for (no remote
 * access tied to it) is reported and stays unchosen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeSelectionActivityTest {

    @Rule
    public final StandInAccount account = new StandInAccount();

    @Test
    public void homeWithoutRemoteAccess_isReportedAndStaysUnchosen() throws Exception {
        final SplashScreenActivity splash = StandInAccount.startAndAcceptLicence(null);
        splash.findViewById(R.id.btn_home_screen_sign_in_sign_up).performClick();
        final HomeSelectionActivity selection = Robolectric.buildActivity(HomeSelectionActivity.class,
                RemoteSignInActivityTest.waitForStarted(StandInAccount.signIn(splash), HomeSelectionActivity.class)).setup().get();

        int position = 0;
        while (!StandInAccount.LAKE_HOUSE.equals(SystemManager.getInstance().getSystems().get(position).getMacAddress())) {
            position++;
        }
        final ListView homes = selection.findViewById(R.id.lv_systems);
        homes.performItemClick(homes.getAdapter().getView(position, null, homes), position, position);

        final String message = String.format(selection.getString(R.string.unable_to_connect_to_home), "Lake house");
        final long end = System.currentTimeMillis() + 20000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null
                || !message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))) {
            assertTrue("no dialog", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals("", SystemManager.getInstance().getMacAddressOfDefaultSystemIfAny());
    }
}
