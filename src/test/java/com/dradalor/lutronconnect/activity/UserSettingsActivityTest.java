/*
 * A Robolectric test of the homeowner-editing switch in the settings screen, using the demo home.
 * It reads SystemManager's permission checks and the default shared preferences before and after
 * tapping preference rows. The row helper lays out the fragment's RecyclerView so its rows exist
 * as child views that can be clicked.
 */
package com.dradalor.lutronconnect.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.EditObjectType;
import com.dradalor.lutronconnect.manager.SystemManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * In the demo home, the advanced settings' homeowner-editing switch turns on editing of
 * keypads and schedules, and lets live editing be switched.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {

    /**
     * The preference keys the two switches write; the test reads them back from default shared
     * preferences.
     */
    private static final String EDITING_KEY = "com.dradalor.lutronhome.enable_homeowner_editing";
    private static final String LIVE_EDITING_KEY = "com.dradalor.lutronhome.live_editing_enabled";

    @Test
    public void homeownerEditing_enablesEditingAndLiveEditing() throws Exception {
        // Called only to set up the demo home; the returned intent is not used.
        DemoHomeSession.open();
        final Context context = RuntimeEnvironment.getApplication();
        final SystemManager systemManager = SystemManager.getInstance();
        // Editing off: only homeowner keypads may be programmed
        assertFalse(systemManager.isKeypadTweakableEnabled(context));
        assertTrue(systemManager.isBuildingEnabled(context, EditObjectType.HomeOwnerKeypad));

        final UserSettingsActivity activity = Robolectric.buildActivity(UserSettingsActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        final PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Live editing stays greyed out while homeowner editing is off.
        assertFalse(fragment.findPreference(LIVE_EDITING_KEY).isEnabled());

        // Row 0 is the homeowner-editing switch; the looper runs its change listener before the
        // checks.
        row(fragment, 0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(EDITING_KEY, false));
        // The demo home grants building wherever editing is on
        assertTrue(systemManager.isKeypadBuildingEnabled(context));
        assertTrue(systemManager.isTimeClockTweakableEnabled(context));
        assertTrue(fragment.findPreference(LIVE_EDITING_KEY).isEnabled());

        // Row 1, live editing, can be toggled only now that editing is on.
        row(fragment, 1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LIVE_EDITING_KEY, false));
    }

    /**
     * Measures and lays out the list so its rows exist as children. The child index matches the
     * adapter position only while the list sits at its top, as it does right after creation.
     */
    private static View row(final PreferenceFragmentCompat fragment, final int position) {
        final RecyclerView list = fragment.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.getChildAt(position);
    }
}
