/*
 * Hosts the time clock event editor and acts as the builder UI host that the editor drives. On
 * create it registers itself with BuilderManager. If the default project has no time clocks it
 * sends the user back to the splash screen; otherwise it adds the editor fragment. The fragment
 * reports its mode and save listener through setupHeaderForMode, which rebuilds the options menu.
 * setupToolbar then finds the save, cancel and add items and shows cancel and save only in
 * EditEvent mode, when tweaking the current time clock is allowed.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.fragments.timeclock.TimeclockEventEditorFragment;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.GUIManager;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;

public class TimeClockActivity extends BaseConnectedActivity implements BuilderConstant.BuilderUiHost {

    /**
     * This object manages the editor states.
     * */
    private BuilderConstant.BuilderUiMode builderUiMode;
    /**
     * Set together with builderUiMode by setupHeaderForMode; the save item calls its doOnClick.
     */
    private BuilderConstant.BuilderClickListener builderClickListener;

    @Override
    protected boolean shouldShowAsPopover() {
        // On large tablets this screen shows as a modal popover; onCreateOverridden uses the same
        // check before it sets up the popover view.
        return ConnectApplication.isLargeTablet();
    }

    @Override
    protected void updateTheme() {
        setTheme(ThemeResourceProvider.getTranslucentTheme());
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        // Registration comes before the project check, so it happens even when the activity then
        // finishes.
        BuilderManager.getInstance().setCurrentUIHost(this);

        setContentView(R.layout.layout_fragment_container);

        // Ensure project has timeclocks
        if (!ProjectManager.getInstance().getDefaultProject().hasTimeClocks()) {
            Intent intent = new Intent(this, SplashScreenActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing splash screen in the task and
            // removes the activities above it, instead of stacking a new one; this activity also
            // finishes.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        // Show [time clock] view
        else {
            if (shouldShowAsPopover()) {
                setupViewForTabletModalPopover();
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(getFragmentContainerID());

            // After a configuration change the restored fragment is already in the container, so a
            // new editor is added only when the container is empty.
            if (fragment == null) {
                fragmentManager.beginTransaction()
                        .replace(getFragmentContainerID(), new TimeclockEventEditorFragment()).commit();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only this editing preference changes which action bar items are shown.
        if (key.equals("com.dradalor.lutronhome.enable_homeowner_editing")) {
            setVisibilityOfActionBarItems();
        }
    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        super.checkIfXmlIsOutOfDate();

        // Each resume records the builder's current time clock as the last state object.
        GUIManager.getInstance().setLastStateObject(BuilderManager.getInstance().getCurrentTimeClock());
        DradalorAnalytics.tagEvent("Time Clock Screen Launched");
    }

    @Override
    public void onBackPressed() {
        navigateUp();
    }

    @Override
    public void setHeaderText(String text) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(text);
        }
    }

    @Override
    public void setupToolbar(final Menu menu) {
        // Setup the members
        mSaveMenuItem = menu.findItem(R.id.action_save);
        mCancelMenuItem = menu.findItem(R.id.action_cancel);
        mAddMenuItem = menu.findItem(R.id.action_add);

        setVisibilityOfActionBarItems();
    }

    private void setVisibilityOfActionBarItems(){
        // Set everything invisible to start with.
        mAddMenuItem.setVisible(false);
        mCancelMenuItem.setVisible(false);
        mSaveMenuItem.setVisible(false);

        // Show the appropriate menu items for the case
        if(this.builderUiMode ==null)
            return;
        switch (this.builderUiMode) {
            case EditEvent:
                if(TimeclockHelper.isCurrentTimeclockTweakingAllowed()) {
                    mCancelMenuItem.setVisible(true).setOnMenuItemClickListener(item -> {
                        onCancelPressed();
                        return false;
                    });

                    mSaveMenuItem.setVisible(TimeclockHelper.isCurrentTimeclockTweakingAllowed())
                            .setOnMenuItemClickListener(item -> {
                                builderClickListener.doOnClick();
                                return false;
                            });
                }
                break;
            default:
                break;
        }
    }

    private void onCancelPressed(){

        // With pending changes the user must confirm before the session is cancelled and the
        // screen finishes; choosing cancel in the dialog keeps editing. Without pending changes
        // both steps happen at once.
        if(BuilderManager.getInstance().areTherePendingChanges()){

            GUIHelper.makeGenericOkCancelDialogWindow(this,
                    getString(R.string.timeclock_event_editor_cancel_confirm),
                    (dialog, which) -> {
                        // Cancel the builder session
                        BuilderManager.getInstance().cancelSession();

                        // Navigate backwards
                        finish();
                    },
                    (dialog, which) -> {
                        // Do nothing
                    });
        }
        else{
            // Cancel the builder session
            BuilderManager.getInstance().cancelSession();

            // Navigate backwards
            finish();
        }
    }

    @Override
    public void setupHeaderForMode(BuilderConstant.BuilderUiMode mode,
                                   BuilderConstant.BuilderClickListener clickListener) {
        this.builderUiMode = mode;
        this.builderClickListener = clickListener;
        // Invalidating the options menu makes Android rebuild it, and that is how the new mode
        // reaches the visible items.
        invalidateOptionsMenu();
    }

    /**
     * Assumes the container always holds a BaseDradalorFragment; an empty container or another
     * fragment type would fail here.
     */
    @Override
    public void navigateUp() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        BaseDradalorFragment fragment = (BaseDradalorFragment) fragmentManager
                .findFragmentById(R.id.container);

        // if the fragment dealt with the back button, don't do anything
        if (!fragment.handleBack()) {
            // Otherwise, exit the activity or pop the back stack
            if (fragmentManager.getBackStackEntryCount() == 0) {
                finish();
            }
            else {
                fragmentManager.popBackStack();
            }
        }
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.container;
    }
}
