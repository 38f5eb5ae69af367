package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.CloudStandIn;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.persistence.ApplicationPreferences;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;
import com.dradalor.uicomponents.views.CustomToggleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * D6: Help's privacy settings; turning usage data off stores the opt-out at once and sends the
 * consent to the cloud stand-in; a consent the cloud refused stays pending for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsActivityTest {

    private CloudStandIn mCloud;

    @Before
    public void startCloud() throws Exception {
        mCloud = new CloudStandIn();
        SessionManager.getInstance().push(new AccountSession(RuntimeEnvironment.getApplication()));
        SystemManager.getInstance().storeAccessToken("token-1");
    }

    @After
    public void stopCloud() {
        mCloud.stop();
    }

    @Test
    public void optOut_storedAndSent() throws Exception {
        mCloud.reply("/api/v1/consentmanagement", 200, "");
        final HelpScreenActivity help = Robolectric.buildActivity(HelpScreenActivity.class).setup().get();
        help.launchPrivacySettingsScreen();
        final Intent intent = shadowOf(help).getNextStartedActivity();
        assertEquals(PrivacySettingsActivity.class.getName(), intent.getComponent().getClassName());

        final PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class, intent).setup().get();
        final CustomToggleView toggle = privacy.findViewById(R.id.toggle_app_data_usage);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertFalse(GUIHelper.shouldSendUsageData());

        waitWhilePending();
        assertFalse(ApplicationPreferences.isUsageDataConsentPending());
        assertEquals(1, mCloud.requests.size());
        final String request = mCloud.requests.get(0);
        assertTrue(request, request.startsWith("POST /api/v1/consentmanagement|Bearer token-1|"));
        assertTrue(request, request.contains("\"consent_item_name\":\"usage_data_opted_in\"") && request.contains("\"consent_granted\":false"));
    }

    @Test
    public void refusedConsent_staysPending() throws Exception {
        mCloud.reply("/api/v1/consentmanagement", 500, "{}");
        final PrivacySettingsActivity privacy = Robolectric.buildActivity(PrivacySettingsActivity.class).setup().get();
        privacy.findViewById(R.id.toggle_app_data_usage).performClick();
        final long end = System.currentTimeMillis() + 10000;
        while (mCloud.requests.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, mCloud.requests.size());
        assertTrue(ApplicationPreferences.isUsageDataConsentPending());
        assertFalse(GUIHelper.shouldSendUsageData());
    }

    private static void waitWhilePending() throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (ApplicationPreferences.isUsageDataConsentPending() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }
}
