/*
 * Shows the installer update instructions fragment in a single container and relays the fragment's
 * title to the screen title and its back requests to up navigation.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.UpdateInstructionsForInstallerFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

/**
 * Shows users the update instructions for their installer.
 */
public class UpdateInstructionsForInstallerActivity extends BaseMenuActivity implements IFragmentTitleListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        setContentView(R.layout.layout_fragment_container);

        replaceFragment(R.id.container, new UpdateInstructionsForInstallerFragment());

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
        // Returns false to the base class's project-loaded sanity hook for this screen.
        return false;
    }
}
