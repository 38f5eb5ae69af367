package com.dradalor.lutronconnect.activity;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base of the app's screens: the title, fragment swapping, the back/up navigation and, on large
 * tablets, showing a screen as a modal popover over the one below it (the subclass turns that on
 * with {@link #shouldShowAsPopover()} and a translucent theme). Subclasses are told about changes
 * of the default shared preferences while they are resumed.
 */
public abstract class BaseHandsetActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Part of the screen's width and height that a modal popover takes.
     */
    private static final float MODAL_POPOVER_SCREEN_FRACTION = 0.7f;

    // Action bar items of the editing screens, set by the subclass once its menu is built
    protected MenuItem mSaveMenuItem;
    protected MenuItem mCancelMenuItem;
    protected MenuItem mAddMenuItem;

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        // Registered on every resume and dropped again in onPause, so onSharedPreferenceChanged
        // only fires while this screen is in front.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Does nothing here; subclasses that care about a preference override it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home. It goes back like navigateUp:
        // first a fragment off the back stack, and only then the screen itself.
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the title shown in the action bar (or the window title when there is no action bar).
     */
    public void setScreenTitle(String title) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        } else {
            // The cast keeps subclasses' setTitle(String) (IFragmentTitleListener) out of this call
            setTitle((CharSequence) title);
        }
    }

    public void setScreenTitle(int titleResId) {
        setScreenTitle(getString(titleResId));
    }

    /**
     * Shows the fragment in the given container, replacing the one there.
     */
    public void replaceFragment(int containerId, Fragment fragment) {
        // Not on the back stack, so back will not bring the replaced fragment back. Back closes
        // the screen instead, through navigateUp or the default back handling.
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    /**
     * Shows the fragment in the given container, replacing the one there, on the back stack so
     * that back returns to the replaced one.
     */
    public void replaceFragmentOnBackStack(int containerId, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * @return true to present this screen as a modal popover (large tablets)
     */
    protected boolean shouldShowAsPopover() {
        return false;
    }

    /**
     * Shrinks this activity's window to a centred popover over the screen below it.
     */
    public void setupViewForTabletModalPopover() {
        final Point size = getModalPopoverSize();
        final Window window = getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        params.width = size.x;
        params.height = size.y;
        params.gravity = Gravity.CENTER;
        // Darkens the screen below by half. This only shows because FLAG_DIM_BEHIND is added after
        // setAttributes.
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Sizes the modal container as a popover, centred in the full-screen root view.
     */
    public void setupViewForTabletModalPopover(View rootView, View modalContainer) {
        final Point size = getModalPopoverSize();
        final ViewGroup.LayoutParams params = modalContainer.getLayoutParams();
        params.width = size.x;
        params.height = size.y;
        // Gravity only applies when the container's parent is a FrameLayout. Under any other
        // parent only the size changes.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER;
        }
        modalContainer.setLayoutParams(params);
    }

    private Point getModalPopoverSize() {
        final int width = getResources().getDisplayMetrics().widthPixels;
        final int height = getResources().getDisplayMetrics().heightPixels;
        // Taken from the current display metrics, so it follows the orientation. For example, a
        // 2560x1600 pixel screen gives a 1792x1120 popover; the cast truncates any fraction.
        return new Point((int) (width * MODAL_POPOVER_SCREEN_FRACTION),
                (int) (height * MODAL_POPOVER_SCREEN_FRACTION));
    }

    /**
     * Goes back one step: pops the fragment back stack, or closes the screen when it is empty.
     */
    public void navigateUp() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // An empty back stack means this screen's first fragment is showing, so going back leaves
        // the screen.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            finish();
        }
    }
}
