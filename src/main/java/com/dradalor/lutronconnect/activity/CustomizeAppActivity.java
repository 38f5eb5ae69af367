/*
 * Hosts the customize-app fragment and handles its callbacks. Title changes go to the screen
 * title, back navigates up, and choosing themes records a screen-launch analytics event before
 * opening the themes screen.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.fragments.setting.CustomizeAppFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class CustomizeAppActivity extends BaseMenuActivity implements IFragmentTitleListener,
        CustomizeAppFragment.ICustomizeAppFragmentListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        replaceFragment(R.id.container, new CustomizeAppFragment());
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        // Back uses navigateUp rather than finish.
        navigateUp();
    }

    @Override
    public void onThemesClicked() {
        // The analytics event is recorded before the themes screen starts, so it is logged even
        // though the activity itself has not yet run.
        AnalyticsHelper.getInstance().screenLaunched(this, getString(R.string.value_themes));
        Intent intent = new Intent(this, ThemesActivity.class);
        startActivity(intent);
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }
}
