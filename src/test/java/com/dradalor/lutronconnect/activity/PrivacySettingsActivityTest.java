package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.StandInAccount;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.persistence.ApplicationPreferences;
import com.dradalor.sharedutils.CommonUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * At the account service stand-in: on the first start the usage-data choice reaches the
 * service; changing it in Help's privacy settings (from the landing screen) stores it on the phone
 * at once and sends it to the service; a choice made while the service is down stays pending and
 * is sent on the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsActivityTest {

    @Rule
    public final StandInAccount account = new StandInAccount();

    @Test
    public void firstStartChoiceAndChangesReachTheService_onceItIsUp() throws Exception {
        final SplashScreenActivity splash = DemoHomeSession.startSplash();
        // The first start's choice is read rather than assumed, so each later step toggles
        // relative to whichever default applied.
        final boolean firstChoice = GUIHelper.shouldSendUsageData();
        waitForConsent(firstChoice);

        splash.findViewById(R.id.btn_landing_screen_help).performClick();
        final HelpScreenActivity help = Robolectric.buildActivity(HelpScreenActivity.class,
                RemoteSignInActivityTest.waitForStarted(splash, HelpScreenActivity.class)).setup().get();
        help.launchPrivacySettingsScreen();
        final PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        // Each click flips the choice, and the phone must hold the new value right away.
        privacy.findViewById(R.id.toggle_app_data_usage).performClick();
        assertEquals(!firstChoice, GUIHelper.shouldSendUsageData());
        waitForConsent(!firstChoice);

        // With the service offline, the next toggle is stored on the phone but cannot be
        // delivered.
        account.cloud().setOffline(true);
        privacy.findViewById(R.id.toggle_app_data_usage).performClick();
        assertEquals(firstChoice, GUIHelper.shouldSendUsageData());
        // Gives the send attempt time to run and fail before the pending flag is checked.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(ApplicationPreferences.isUsageDataConsentPending());
        // The service still holds the choice from before it went offline.
        assertEquals(!firstChoice, consent());

        account.cloud().setOffline(false);
        // A fresh splash counts as the next start, which must send the pending choice.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        waitForConsent(firstChoice);
    }

    private Boolean consent() {
        return account.cloud().getUsageDataConsent(CommonUtils.getDeviceSupportID(RuntimeEnvironment.getApplication()));
    }

    /** Waits until the service holds the choice and the phone has nothing pending. */
    private void waitForConsent(final boolean optedIn) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        // Keeps waiting until both hold: the service's value matches and nothing is pending. A
        // null from the service never equals the Boolean.
        while (!Boolean.valueOf(optedIn).equals(consent()) || ApplicationPreferences.isUsageDataConsentPending()) {
            // Fails after 10 seconds and reports what the service holds.
            assertTrue("service holds " + consent(), System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
