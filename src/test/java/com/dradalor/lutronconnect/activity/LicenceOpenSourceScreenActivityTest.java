/*
 * Walks from the help screen to the licences screen, then checks the list, one document and the
 * way back to the list. A demo session is pushed first so the help screen can be built. The intent
 * that launchLicenseScreen records is captured instead of run, and the licences activity is built
 * from that same intent, so its extras arrive as they would in the app. Each click and each back
 * press is followed by idling the main looper, because the screen's reaction may be posted rather
 * than run at once.
 */
package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.session.DemoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The help screen opens the licences screen, which lists the legal documents and shows the one
 * chosen; back returns to the list.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceOpenSourceScreenActivityTest {

    @Test
    public void helpOpensTheLicencesAndTheChosenDocument() {
        // The demo home: the help screen is reachable without a bridge to reconnect to
        SessionManager.getInstance().push(new DemoSession(RuntimeEnvironment.getApplication()));

        final HelpScreenActivity help = Robolectric.buildActivity(HelpScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpScreenActivity.class)
                        .putExtra("keyFetchBridgeLogs", false)).setup().get();
        help.launchLicenseScreen();
        // Robolectric records started intents instead of launching them. getNextStartedActivity
        // takes the one queued by launchLicenseScreen, and comparing class names fails if another
        // screen was opened.
        final Intent started = shadowOf(help).getNextStartedActivity();
        assertEquals(LicenceOpenSourceScreenActivity.class.getName(), started.getComponent().getClassName());

        final LicenceOpenSourceScreenActivity licences =
                Robolectric.buildActivity(LicenceOpenSourceScreenActivity.class, started).setup().get();
        // Idling runs what setup posted to the main looper, so the list has its adapter before it
        // is counted.
        ShadowLooper.idleMainLooper();

        final ListView options = licences.findViewById(R.id.lv_license_options);
        // The list must offer exactly one row per entry of license_screen_options; a missing or
        // extra row fails here.
        assertEquals(licences.getResources().getStringArray(R.array.license_screen_options).length,
                options.getAdapter().getCount());

        // The first document is the EULA
        shadowOf(options).performItemClick(0);
        ShadowLooper.idleMainLooper();
        final TextView document = licences.findViewById(R.id.tv_license);
        // The shown text is compared with the EULA asset read through GeneralHelper, so the check
        // follows the asset's content rather than a copied string; the action bar title must also
        // switch to the eula string.
        assertEquals(GeneralHelper.readAsset("EULA", licences).toString(), document.getText().toString());
        assertEquals(licences.getString(R.string.eula), licences.getSupportActionBar().getTitle().toString());

        // After back, the only check is that the list view can be found in the activity's views
        // again.
        licences.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNotNull(licences.findViewById(R.id.lv_license_options));
    }
}
