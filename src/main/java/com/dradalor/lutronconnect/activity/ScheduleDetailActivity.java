package com.dradalor.lutronconnect.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.temperature.TemperatureScheduleFragment;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.ScheduleEditManager;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;

/**
 * Hosts the schedules of the thermostat selected in {@link GUIManager} (the list, then the events
 * of one schedule) and draws the save item of the toolbar for the mode the fragment reports.
 */
public class ScheduleDetailActivity extends BaseConnectedActivity {

    /**
     * What the screen shows: the list of schedules, or the events of one schedule, which can be
     * saved.
     */
    public enum HvacUiMode {
        Schedule,
        EventSettings
    }

    private HvacUiMode mHvacUiMode;
    private MenuItem.OnMenuItemClickListener mSaveClickListener;

    @Override
    protected boolean shouldShowAsPopover() {
        // The popover form is used only on large tablets; other devices show the screen in full.
        return ConnectApplication.isLargeTablet();
    }

    @Override
    protected void updateTheme() {
        setTheme(ThemeResourceProvider.getTranslucentTheme());
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // The thermostat is handed over through GUIManager; without it there is nothing to show.
        if (GUIManager.getInstance().getSelectedSchedule() == null) {
            finish();
            return;
        }
        if (shouldShowAsPopover()) {
            setupViewForTabletModalPopover();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the fragment; adding another would stack
        // a second one.
        if (fragmentManager.findFragmentById(R.id.container) == null) {
            fragmentManager.beginTransaction().replace(R.id.container, new TemperatureScheduleFragment()).commit();
        }
    }

    /**
     * Without a listener the save item stays hidden.
     */
    public void setupHeaderForMode(HvacUiMode mode) {
        setupHeaderForMode(mode, null);
    }

    /**
     * @param mode          what the screen shows now
     * @param saveListener  runs when save is tapped, in the mode that can save
     */
    public void setupHeaderForMode(HvacUiMode mode, MenuItem.OnMenuItemClickListener saveListener) {
        mHvacUiMode = mode;
        mSaveClickListener = saveListener;
        // Rebuilds the menu so setupToolbar runs again for the new mode.
        invalidateOptionsMenu();
    }

    /**
     * Shows the items of the toolbar menu that the current mode uses.
     */
    public void setupToolbar(Menu menu) {
        mSaveMenuItem = menu.findItem(R.id.action_save);
        mCancelMenuItem = menu.findItem(R.id.action_cancel);
        mAddMenuItem = menu.findItem(R.id.action_add);
        // A menu without a save item is left as it is.
        if (mSaveMenuItem == null) {
            return;
        }
        if (mCancelMenuItem != null) {
            mCancelMenuItem.setVisible(false);
        }
        if (mAddMenuItem != null) {
            mAddMenuItem.setVisible(false);
        }
        // Save shows only in EventSettings with a listener. In Schedule mode, or before any mode
        // was set (null), it is hidden and its listener is removed.
        final boolean canSave = mHvacUiMode == HvacUiMode.EventSettings && mSaveClickListener != null;
        mSaveMenuItem.setVisible(canSave);
        mSaveMenuItem.setOnMenuItemClickListener(canSave ? mSaveClickListener : null);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the toolbar's up arrow instead of popping the fragment back stack.
        navigateUp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen ends the editing session of the schedules.
        if (isFinishing()) {
            ScheduleEditManager.getInstance().cleanUp();
        }
    }
}
