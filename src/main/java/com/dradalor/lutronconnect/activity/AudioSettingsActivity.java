/*
 * Hosts AudioSettingFragment in a container, shows the fragment's titles as the screen title, and
 * finishes when the fragment asks to go back.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.AudioSettingFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class AudioSettingsActivity extends BaseMenuActivity implements IFragmentTitleListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        replaceFragment(R.id.container, new AudioSettingFragment());
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    @Override
    public void goBack() {
        finish();
    }
}
