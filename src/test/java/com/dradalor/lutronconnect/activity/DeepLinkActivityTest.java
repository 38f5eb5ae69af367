package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.StandInAccount;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.persistence.DemoSystemStore;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.session.DemoSession;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/**
 * A6 then A5 at the account service stand-in: the link of a code the home's owner created, opened
 * while the demo runs, asks first, leaves the demo and hands the code to the landing screen, which
 * opens remote access with it; the service takes the code (the home has no remote access tied to
 * it here, so no broker, which the screen reports). A code the service never created is invalid.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @Rule
    public final StandInAccount account = new StandInAccount();

    @Test
    public void linkDuringDemo_asksLeavesDemoAndTheCodeIsTaken() throws Exception {
        final String code = account.cloud().createRemoteAccessCode(StandInAccount.LAKE_HOUSE);
        final ProcessorSystem demoSystem = new ProcessorSystem();
        demoSystem.setID(2);
        new DemoSystemStore(RuntimeEnvironment.getApplication(), Collections.singletonList(2)).setDefaultSystem(demoSystem);
        SessionManager.getInstance().push(new DemoSession(RuntimeEnvironment.getApplication()));

        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dradalorconnect://remoteaccess?otp=" + code));
        final DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent landing = RemoteSignInActivityTest.waitForStarted(deepLink, SplashScreenActivity.class);
        assertTrue(!ApplicationModeHelper.isDemoMode());

        final SplashScreenActivity splash = StandInAccount.startAndAcceptLicence(landing);
        final Intent withCode = RemoteSignInActivityTest.waitForStarted(splash, RemoteAccessWithCodeActivity.class);
        assertEquals(R.string.alert_message_remote_access_code_failed, errorShown(withCode));
    }

    @Test
    public void codeTheServiceNeverCreated_isInvalid() throws Exception {
        final Intent withCode = new Intent(RuntimeEnvironment.getApplication(), RemoteAccessWithCodeActivity.class)
                .putExtra("remote_access_otp", "0000000");
        assertEquals(R.string.err_invalid_access_code, errorShown(withCode));
    }

    /** Opens remote access with the code; returns the string id of the error it shows. */
    private static int errorShown(final Intent withCode) throws InterruptedException {
        final RemoteAccessWithCodeActivity remoteAccess = Robolectric.buildActivity(RemoteAccessWithCodeActivity.class, withCode).setup().get();
        final TextView tip = remoteAccess.findViewById(R.id.tv_error_tip);
        final long end = System.currentTimeMillis() + 20000;
        while (tip.getVisibility() != View.VISIBLE) {
            assertTrue("no error shown", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        for (int id : new int[]{R.string.alert_message_remote_access_code_failed, R.string.err_invalid_access_code}) {
            if (remoteAccess.getString(id).equals(tip.getText().toString())) {
                return id;
            }
        }
        throw new AssertionError(tip.getText());
    }
}
