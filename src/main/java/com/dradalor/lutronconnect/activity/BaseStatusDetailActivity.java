/*
 * Hosts one fragment, supplied by the subclass, inside a translucent-themed container screen that
 * is shown as a popover on large tablets. On creation it sets the container layout, applies the
 * popover setup when needed, and then adds the fragment under a fixed tag.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;

public abstract class BaseStatusDetailActivity extends BaseConnectedActivity {

    private static final String TAG_ZONE_STATUS_FRAGMENT = "zoneStatusFragment";

    @Override
    protected void updateTheme() {
        setTheme(ThemeResourceProvider.getTranslucentTheme());
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        if (shouldShowAsPopover()) {
            setupViewForTabletModalPopover();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment fragment = findFragment(fragmentManager);
        // A fragment already registered under the tag was restored by the fragment manager after
        // recreation, so it is kept instead of being replaced by a fresh instance.
        if (fragment != null) return;

        fragmentManager.beginTransaction().replace(R.id.container, getFragment(), TAG_ZONE_STATUS_FRAGMENT).commit();
    }

    @Override
    protected boolean shouldShowAsPopover() {
        return ConnectApplication.isLargeTablet();
    }

    protected abstract Fragment getFragment();

    public Fragment findFragment(FragmentManager fm) {
        return fm.findFragmentByTag(TAG_ZONE_STATUS_FRAGMENT);
    }

}
