package com.dradalor.lutronconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.List;

import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens the demo home the way a user does: on the splash, accept the EULA (and the usage data
 * choice where asked), then Demo; returns once the parsed demo home starts the dashboard.
 */
public final class DemoHomeSession {

    /**
     * Wall-clock bound for waitForStartedActivity. With the 50 ms sleep between rounds, that
     * allows roughly 1200 checks before it fails.
     */
    private static final long WAIT_MILLIS = 60000;

    private DemoHomeSession() {
    }

    /**
     * @return the intent the splash started the dashboard with
     */
    public static Intent open() throws InterruptedException {
        final SplashScreenActivity splash = startSplash();
        splash.findViewById(R.id.btn_home_screen_demo).performClick();
        return waitForStartedActivity(splash, DashboardActivity.class);
    }

    /**
     * Starts the app at the splash and accepts the EULA (and the usage data choice where asked).
     */
    public static SplashScreenActivity startSplash() {
        return startSplash(null);
    }

    /**
     * Starts the splash with the intent (or as the launcher does, for null) and accepts the EULA
     * (and the usage data choice where asked).
     */
    public static SplashScreenActivity startSplash(final Intent intent) {
        final SplashScreenActivity splash = (intent == null ? Robolectric.buildActivity(SplashScreenActivity.class)
                : Robolectric.buildActivity(SplashScreenActivity.class, intent)).setup().get();
        // Runs what setup posted before the accept button is clicked.
        ShadowLooper.idleMainLooper();
        splash.findViewById(R.id.btn_license_accept_all).performClick();
        ShadowLooper.idleMainLooper();
        // The usage data choice is not asked on every start, so Continue is clicked only when its
        // view is shown.
        if (splash.findViewById(R.id.view_usage_data).getVisibility() == View.VISIBLE) {
            splash.findViewById(R.id.btn_continue).performClick();
            ShadowLooper.idleMainLooper();
        }
        return splash;
    }

    /**
     * Runs the main looper until the activity starts the given screen (background tasks post their
     * results to the main looper).
     */
    public static Intent waitForStartedActivity(final Activity activity, final Class<?> screen) throws InterruptedException {
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // A screen may be started from the activity or from the application's context
            for (Intent started : new Intent[]{shadowOf(activity).getNextStartedActivity(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()}) {
                if (started != null && started.getComponent() != null
                        && screen.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            Thread.sleep(50);
        }
        final List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        throw new AssertionError(screen.getSimpleName() + " not started; last log lines: "
                + logs.subList(Math.max(0, logs.size() - 30), logs.size()));
    }
}
