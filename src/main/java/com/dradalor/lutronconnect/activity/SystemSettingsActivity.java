/*
 * Hosts the system settings fragment in a single container and relays the fragment's title and
 * back requests to the screen title and up navigation.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.SystemSettingsFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class SystemSettingsActivity extends BaseMenuActivity implements IFragmentTitleListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        setContentView(R.layout.layout_fragment_container);
        // Each create replaces the container's content with a new SystemSettingsFragment.
        replaceFragment(R.id.container, new SystemSettingsFragment());
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        navigateUp();
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }
}
