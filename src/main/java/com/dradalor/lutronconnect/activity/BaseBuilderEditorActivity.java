package com.dradalor.lutronconnect.activity;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.fragments.BaseDradalorFragment;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;

/**
 * Base of the screens that host an editor of the session set in {@link BuilderManager}: the
 * subclass gives the editor fragment; this screen draws the save and cancel toolbar items
 * according to the mode the editor fragment reports.
 */
public abstract class BaseBuilderEditorActivity extends BaseConnectedActivity
        implements BuilderConstant.BuilderUiHost {

    /**
     * Null until the editor fragment calls setupHeaderForMode. Until then setupToolbar hides all
     * three items.
     */
    private BuilderConstant.BuilderUiMode mBuilderUiMode;
    private BuilderConstant.BuilderClickListener mBuilderClickListener;

    @Override
    protected boolean shouldShowAsPopover() {
        // Shown as a popover only from 720 dp smallest width.
        return ConnectApplication.isLargeTablet();
    }

    @Override
    protected void updateTheme() {
        setTheme(ThemeResourceProvider.getTranslucentTheme());
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        // Registered as the UI host before the fragment is added, so the editor fragment finds
        // this screen's container and toolbar.
        BuilderManager.getInstance().setCurrentUIHost(this);
        setContentView(R.layout.layout_fragment_container);
        if (shouldShowAsPopover()) {
            setupViewForTabletModalPopover();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored after the activity is recreated is kept; a new editor is added only
        // on the first creation.
        if (fragmentManager.findFragmentById(getFragmentContainerID()) == null) {
            fragmentManager.beginTransaction()
                    .replace(getFragmentContainerID(), createEditorFragment()).commit();
        }
    }

    /**
     * @return a new editor fragment, shown when the screen is first created
     */
    protected abstract Fragment createEditorFragment();

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        // The screen takes the host role back on resume, since another editor screen may have set
        // itself as host while this one was in the background.
        BuilderManager.getInstance().setCurrentUIHost(this);
    }

    @Override
    public void onBackPressed() {
        // Back goes through navigateUp so the editor fragment can handle it first.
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
        // These menu item fields are declared in the superclass.
        mSaveMenuItem = menu.findItem(R.id.action_save);
        mCancelMenuItem = menu.findItem(R.id.action_cancel);
        mAddMenuItem = menu.findItem(R.id.action_add);
        // If the menu lacks any of the three items, visibility is left unchanged.
        if (mSaveMenuItem == null || mCancelMenuItem == null || mAddMenuItem == null) {
            return;
        }

        // Every item is hidden first. Only EditEvent shows cancel and save, and add is never shown
        // by this screen.
        mAddMenuItem.setVisible(false);
        mCancelMenuItem.setVisible(false);
        mSaveMenuItem.setVisible(false);
        if (mBuilderUiMode == BuilderConstant.BuilderUiMode.EditEvent) {
            mCancelMenuItem.setVisible(true).setOnMenuItemClickListener(item -> {
                onCancelPressed();
                // Returning false does not consume the click, so normal menu handling still runs.
                return false;
            });
            mSaveMenuItem.setVisible(true).setOnMenuItemClickListener(item -> {
                // Save goes to the listener of the latest setupHeaderForMode call.
                if (mBuilderClickListener != null) {
                    mBuilderClickListener.doOnClick();
                }
                return false;
            });
        }
    }

    /**
     * Pending edits need confirmation before they are thrown away.
     */
    private void onCancelPressed() {
        // The user is asked only when there are pending edits. Confirming discards the session and
        // closes the screen.
        if (BuilderManager.getInstance().areTherePendingChanges()) {
            GUIHelper.makeGenericOkCancelDialogWindow(this,
                    getString(R.string.timeclock_event_editor_cancel_confirm),
                    (dialog, which) -> {
                        BuilderManager.getInstance().cancelSession();
                        finish();
                    },
                    (dialog, which) -> {
                        // The editor stays open
                    });
        } else {
            BuilderManager.getInstance().cancelSession();
            finish();
        }
    }

    @Override
    public void setupHeaderForMode(BuilderConstant.BuilderUiMode mode,
                                   BuilderConstant.BuilderClickListener clickListener) {
        mBuilderUiMode = mode;
        mBuilderClickListener = clickListener;
        // Rebuilds the menu so setupToolbar runs again for the new mode.
        invalidateOptionsMenu();
    }

    /**
     * The editor fragment deals with back first (e.g. asks about pending edits); otherwise back
     * pops the editor's back stack or closes the editor.
     */
    @Override
    public void navigateUp() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(getFragmentContainerID());
        if (fragment instanceof BaseDradalorFragment && ((BaseDradalorFragment) fragment).handleBack()) {
            return;
        }
        // This path closes the screen without calling cancelSession itself.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public int getFragmentContainerID() {
        return R.id.container;
    }
}
