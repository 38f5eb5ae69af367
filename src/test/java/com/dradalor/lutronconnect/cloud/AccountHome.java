package com.dradalor.lutronconnect.cloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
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
        super.after();
        mAccount.after();
    }

    public AccountStandIn cloud() {
        return mAccount.cloud();
    }

    /** From the splash: licence, sign-in, then the home's dashboard. */
    public DashboardActivity openDashboard() throws Exception {
        final SplashScreenActivity splash = StandInAccount.startAndAcceptLicence(null);
        final Intent landing = RemoteSignInActivityTest.waitForStarted(StandInAccount.signIn(splash), SplashScreenActivity.class);
        final SplashScreenActivity loading = Robolectric.buildActivity(SplashScreenActivity.class, landing).setup().get();
        return Robolectric.buildActivity(DashboardActivity.class,
                DemoHomeSession.waitForStartedActivity(loading, DashboardActivity.class)).setup().get();
    }

    /** Opens the settings from the dashboard and taps the item; returns what it starts. */
    public static Intent openSetting(final DashboardActivity dashboard, final SettingsMenuEnum item) throws Exception {
        ShadowLooper.idleMainLooper();
        shadowOf(dashboard).clickMenuItem(R.id.action_settings);
        final SettingMenuActivity settings = Robolectric.buildActivity(SettingMenuActivity.class,
                shadowOf(dashboard).getNextStartedActivityForResult().intent).setup().get();
        ShadowLooper.idleMainLooper();
        final RecyclerView menu = (RecyclerView) settings.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getTag() == item) {
                menu.getChildAt(i).performClick();
                return shadowOf(settings).getNextStartedActivity();
            }
        }
        throw new AssertionError("no menu row " + item);
    }
}
