package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.NestSignInFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

/**
 * An activity which holds the Nest account sign in.
 */
public class NestSignInActivity extends BaseMenuActivity implements IFragmentTitleListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        // The sign-in fragment reports title changes and back requests through
        // IFragmentTitleListener.
        replaceFragment(R.id.container, new NestSignInFragment());
    }

    @Override
    public void goBack() {
        // Closes the whole screen rather than popping a fragment; the sign-in has only one
        // fragment.
        finish();
    }

    @Override
    public void setTitle(String title) {
        // Routes the fragment's title to the action bar.
        setScreenTitle(title);
    }
}
