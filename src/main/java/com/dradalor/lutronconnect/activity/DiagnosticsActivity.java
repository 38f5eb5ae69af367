/*
 * Shows DiagnosticsFragment in the shared container layout and forwards the fragment's title and
 * back requests to the screen title and up navigation. The project-loaded sanity check is disabled
 * for this screen.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.DiagnosticsFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class DiagnosticsActivity extends BaseMenuActivity implements IFragmentTitleListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        replaceFragment(R.id.container, new DiagnosticsFragment());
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
