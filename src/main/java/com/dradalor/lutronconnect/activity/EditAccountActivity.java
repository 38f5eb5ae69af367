/*
 * Shows EditAccountFragment in the shared container layout and turns its title updates into the
 * screen title. A back request finishes the activity outright rather than navigating up, and the
 * project-loaded sanity check is disabled.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.EditAccountFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class EditAccountActivity extends BaseMenuActivity implements IFragmentTitleListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        replaceFragment(R.id.container, new EditAccountFragment());
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    /**
     * Overridden with an empty body, so this activity applies no theme of its own here.
     */
    @Override
    protected void updateTheme() {

    }
}
