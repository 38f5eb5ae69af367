package com.dradalor.lutronconnect;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opens the demo home as a user does: the splash, the EULA (and usage data choice where asked),
 * then Demo; returns once the splash starts the dashboard, so the demo project is loaded.
 */
public final class DemoHome {

    private static final long WAIT_MILLIS = 20000;

    private DemoHome() {
    }

    /** @return the intent the splash started the dashboard with */
    public static Intent open() throws InterruptedException {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        splash.findViewById(R.id.btn_license_accept_all).performClick();
        ShadowLooper.idleMainLooper();
        if (splash.findViewById(R.id.view_usage_data).getVisibility() == View.VISIBLE) {
            splash.findViewById(R.id.btn_continue).performClick();
            ShadowLooper.idleMainLooper();
        }
        splash.findViewById(R.id.btn_home_screen_demo).performClick();
        return waitForStartedActivity(splash, DashboardActivity.class);
    }

    /** Runs the main looper until the activity starts the given screen. */
    public static Intent waitForStartedActivity(final Activity activity, final Class<?> screen) throws InterruptedException {
        final long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            final Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null && started.getComponent() != null
                    && screen.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }
}
