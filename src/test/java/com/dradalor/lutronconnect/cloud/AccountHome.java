package com.dradalor.lutronconnect.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.RemoteSignInActivityTest;
import com.dradalor.lutronconnect.activity.SettingMenuActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.bridge.StandInHome;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.SettingsMenuEnum;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.session.AccountSession;
import com.dradalor.standin.cloud.AccountStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A home of the account (at the account service stand-in) whose bridge is the stand-in on this
 * machine, saved in the app under the account as pairing it while signed in leaves it, with the
 * sign-in to be renewed: from the splash the user signs in again and the app connects to the home
 * on the local network.
 */
public class AccountHome extends StandInHome {

    private final StandInAccount mAccount = new StandInAccount();

    @Override
    protected void before() throws Throwable {
        // The account service is started first so the home set up after it can be saved under the
        // account.
        mAccount.before();
        super.before();
        final Application app = RuntimeEnvironment.getApplication();
        SessionManager.getInstance().push(new AccountSession(app));
        SystemManager.getInstance().addOrUpdateSystemAndSetAsDefault(app, null, system().getMacAddress(), bridge().getHost());
        // the account knows the bridge by its serial number (the MAC address without separators)
        mAccount.cloud().addHome(GeneralHelper.normalizeMac(system().getMacAddress()), "Connect", null);
    }

    @Override
    protected void after() {
        // Torn down in the reverse order: the home before the account service it depends on.
        super.after();
        mAccount.after();
    }

    public AccountStandIn cloud() {
        return mAccount.cloud();
    }

    /** From the splash: licence, sign-in, then the home's dashboard. */
    public DashboardActivity openDashboard() throws Exception {
        final SplashScreenActivity splash = DemoHomeSession.startSplash();
        // The sign-in screen finishes by starting the splash again, which then loads the home.
        final Intent landing = RemoteSignInActivityTest.waitForStarted(StandInAccount.signIn(splash), SplashScreenActivity.class);
        final SplashScreenActivity loading = Robolectric.buildActivity(SplashScreenActivity.class, landing).setup().get();
        return Robolectric.buildActivity(DashboardActivity.class,
                DemoHomeSession.waitForStartedActivity(loading, DashboardActivity.class)).setup().get();
    }

    /** Opens the settings from the dashboard and taps the item; returns what it starts. */
    public static Intent openSetting(final DashboardActivity dashboard, final SettingsMenuEnum item) {
        // Lets the dashboard's pending main-thread work finish before the settings are opened from
        // it.
        ShadowLooper.idleMainLooper();
        final SettingMenuActivity settings = openSettings(dashboard);
        settingsRow(settings, item).performClick();
        // Robolectric gives null here if the tapped item started nothing.
        return shadowOf(settings).getNextStartedActivity();
    }
}
