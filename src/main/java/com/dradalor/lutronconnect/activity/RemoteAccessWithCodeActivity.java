package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.NoCodeHelpFragment;
import com.dradalor.lutronconnect.fragments.RemoteAccessWithCodeFragment;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;

/**
 * An activity which holds the remote access with a one-time code, and the help on how to get a
 * code. A code handed in under "remote_access_otp" (deep link) is used at once.
 */
public class RemoteAccessWithCodeActivity extends BaseHandsetActivity implements RemoteAccessWithCodeFragment.IRemoteAccessWithCodeFragmentListener {

    @Override
    protected void updateTheme() {
        // The starting screen may name the theme under "theme_id".
        setTheme(getIntent().getIntExtra("theme_id", ThemeResourceProvider.getTheme()));
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Set here because this screen is not a BaseMenuActivity, which would do it.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Only on the first creation. After a recreation the fragment manager restores the
        // fragment, and adding one again would put a second one on top.
        if (savedInstanceState == null) {
            // Gets a copy of the intent's extras, or an empty Bundle when there are none.
            final Fragment fragment = new RemoteAccessWithCodeFragment();
            // The fragment reads the code under "remote_access_otp" from its arguments.
            fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            replaceFragment(R.id.container, fragment);
        }
    }

    @Override
    public void moveToHowToGetCodeScreen() {
        // On the back stack, so back from the help returns to the code entry.
        replaceFragmentOnBackStack(R.id.container, new NoCodeHelpFragment());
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
    public void onBackPressed() {
        navigateUp();
    }

    /**
     * Remote access is set up before any project exists.
     */
    @Override
    protected boolean isProjectLoadedSanityRequired() {
        // No project is loaded at this point.
        return false;
    }
}
