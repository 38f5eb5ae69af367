package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.RemoteAssistanceFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

/**
 * An activity which holds the remote assistance screen: a one-time code the homeowner shares with
 * the installer or support.
 */
public class RemoteAssistanceActivity extends BaseMenuActivity implements IFragmentTitleListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        // The only fragment is not on the back stack, so back closes the screen.
        replaceFragment(R.id.container, new RemoteAssistanceFragment());
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        // Closes the whole screen; there is no fragment to go back to.
        finish();
    }
}
