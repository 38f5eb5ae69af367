/*
 * Hosts HoneywellSignInFragment in the fragment container and acts as its IFragmentTitleListener.
 * Titles the fragment reports become the screen title, and a goBack request finishes the activity
 * instead of changing fragments.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.HoneywellSignInFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

/**
 * An activity which holds the Honeywell account sign in.
 */
public class HoneywellSignInActivity extends BaseMenuActivity implements IFragmentTitleListener {

    private static final String TAG = "HoneywellSignInActivity";

    // Overridden methods
    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        // The fragment drives the sign-in itself and reports back only through setTitle and
        // goBack.
        replaceFragment(R.id.container, new HoneywellSignInFragment());
    }

    // IFragmentTitleListener method
    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }
}
