package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.bridge.RemoteAccessTest;
import com.dradalor.lutronconnect.bridge.RemoteHome;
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

import java.util.Collections;

/**
 * At the account service stand-in: the link of a code the owner of the home "Flat"
 * created, opened while the demo runs, asks first, leaves the demo and hands the code to the
 * landing screen, which opens remote access with it; the service takes the code and the home opens
 * over the cloud (its bridge's remote side through the broker stand-in), off the home's network.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @Rule
    public final RemoteHome account = new RemoteHome();

    @Test
    public void linkDuringDemo_asksLeavesDemoAndTheHomeOpens() throws Exception {
        // The code is created before the demo starts, so the link carries a code the account
        // service will take.
        final String code = account.cloud().createRemoteAccessCode(StandInAccount.FLAT);
        final ProcessorSystem demoSystem = new ProcessorSystem();
        demoSystem.setID(2);
        // The default demo system gets ID 2, the one ID handed to the store, so the demo session
        // below has a home to show.
        new DemoSystemStore(RuntimeEnvironment.getApplication(), Collections.singletonList(2)).setDefaultSystem(demoSystem);
        // The demo session must be on top when the link arrives; that is what makes the screen ask
        // before leaving.
        SessionManager.getInstance().push(new DemoSession(RuntimeEnvironment.getApplication()));

        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dradalorconnect://remoteaccess?otp=" + code));
        final DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link).setup().get();
        // The latest dialog is the question about leaving the demo. Only its positive button goes
        // on to the landing screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent landing = RemoteSignInActivityTest.waitForStarted(deepLink, SplashScreenActivity.class);
        assertTrue(!ApplicationModeHelper.isDemoMode());

        final SplashScreenActivity splash = DemoHomeSession.startSplash(landing);
        final RemoteAccessWithCodeActivity withCode = Robolectric.buildActivity(RemoteAccessWithCodeActivity.class,
                RemoteSignInActivityTest.waitForStarted(splash, RemoteAccessWithCodeActivity.class)).setup().get();
        // A dashboard started without a disconnect reason means the home opened over the cloud.
        assertFalse("connected", RemoteAccessTest.dashboardAfterRestart(withCode).hasExtra("disconnect_reason"));
    }
}
