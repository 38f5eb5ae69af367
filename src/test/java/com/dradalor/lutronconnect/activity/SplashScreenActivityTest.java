/*
 * Drives the splash screen's first run in a German locale step by step: accept the licence terms,
 * answer the usage data question, then reach the landing buttons. Each step is a click followed by
 * idling the main looper, and the visibility of the view groups is checked after it. A screen that
 * skips or repeats a step therefore fails at the step where it goes wrong.
 */
package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.dradalor.lutronconnect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * First run of the app: the EULA gate, then the usage data choice (asked for explicitly outside
 * North America, hence the German locale), then the four landing buttons.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE")
public class SplashScreenActivityTest {

    @Test
    public void firstRun_eulaThenUsageDataThenLandingButtons() {
        final ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        final SplashScreenActivity activity = controller.get();
        // Idling runs what the activity posted during setup before its views are read.
        ShadowLooper.idleMainLooper();

        // EULA gate, landing buttons hidden
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_eula_privacy_policy).getVisibility());
        // The landing buttons must stay GONE until the terms are accepted.
        assertEquals(View.GONE, activity.findViewById(R.id.view_group_setup_buttons).getVisibility());

        // Accept-all is the only action taken on the gate; the individual documents are never
        // opened.
        activity.findViewById(R.id.btn_license_accept_all).performClick();
        ShadowLooper.idleMainLooper();

        // usage data choice
        assertEquals(View.GONE, activity.findViewById(R.id.view_eula_privacy_policy).getVisibility());
        // The usage question appears only after acceptance, and ticking the box opts in before
        // continuing.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_usage_data).getVisibility());
        ((CheckBox) activity.findViewById(R.id.chk_usage_data)).setChecked(true);
        activity.findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();

        // no home saved yet: the landing screen
        assertEquals(View.GONE, activity.findViewById(R.id.view_usage_data).getVisibility());
        // isShown also requires every ancestor to be visible, so the checks below pass only if the
        // button group and its parents are shown, not just the buttons.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_group_setup_buttons).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_home_screen_sign_in_sign_up).isShown());
        assertTrue(activity.findViewById(R.id.btn_home_screen_temp_access).isShown());
        assertTrue(activity.findViewById(R.id.btn_home_screen_demo).isShown());
        assertTrue(activity.findViewById(R.id.btn_landing_screen_help).isShown());
    }
}
