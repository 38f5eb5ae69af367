package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.bridge.RemoteAccessTest;
import com.dradalor.lutronconnect.bridge.RemoteHome;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.cloud.StandInAccount;
import com.dradalor.lutronconnect.manager.SystemManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * At the account service stand-in, off the home's network: from the splash's temporary access,
 * the one-time code the owner of the home "Flat" shared opens the home over the cloud (its
 * bridge's remote side through the broker stand-in). A code the service never created is refused.
 * (Its own class: the app keeps its homes in one database for the process's life.)
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAccessWithCodeActivityTest {

    @Rule
    public final RemoteHome account = new RemoteHome();

    @Test
    public void codeOpensTheHomeOverTheCloud() throws Exception {
        final SplashScreenActivity splash = DemoHomeSession.startSplash();
        // On the landing screen, temporary access leads to the entry by code.
        splash.findViewById(R.id.btn_home_screen_temp_access).performClick();
        final TemporaryAccessActivity access = Robolectric.buildActivity(TemporaryAccessActivity.class,
                DemoHomeSession.waitForStartedActivity(splash, TemporaryAccessActivity.class)).setup().get();
        access.findViewById(R.id.tv_remote_access_with_code).performClick();
        final RemoteAccessWithCodeActivity withCode = Robolectric.buildActivity(RemoteAccessWithCodeActivity.class,
                shadowOf(access).getNextStartedActivity()).setup().get();

        ((EditText) withCode.findViewById(R.id.et_enter_code)).setText(account.cloud().createRemoteAccessCode(StandInAccount.FLAT));
        // The code typed in was just created by the service for the Flat home.
        final TextView getAccess = withCode.findViewById(R.id.btn_get_access);
        // The button's label is checked before it is tapped.
        assertEquals("Get access", getAccess.getText().toString());
        getAccess.performClick();
        // The dashboard that comes up after the restart carries no disconnect reason, so the cloud
        // connection held.
        assertFalse("connected", RemoteAccessTest.dashboardAfterRestart(withCode).hasExtra("disconnect_reason"));
        // The opened home became the default system, identified by its MAC address.
        assertEquals(StandInAccount.FLAT, SystemManager.getInstance().getMacAddressOfDefaultSystemIfAny());
    }

    @Test
    public void codeTheServiceNeverCreated_isRefused() throws Exception {
        // The code comes in through the intent extra instead of the text field, so the lookup
        // starts as the screen is set up.
        final RemoteAccessWithCodeActivity refused = Robolectric.buildActivity(RemoteAccessWithCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemoteAccessWithCodeActivity.class)
                        .putExtra("remote_access_otp", "0000000")).setup().get();
        final TextView tip = refused.findViewById(R.id.tv_error_tip);
        // The refusal arrives asynchronously, so the test waits for the tip to show.
        StandInHome.waitFor("the error", () -> tip.getVisibility() == View.VISIBLE);
        assertEquals(refused.getString(R.string.err_invalid_access_code), tip.getText().toString());
    }
}
