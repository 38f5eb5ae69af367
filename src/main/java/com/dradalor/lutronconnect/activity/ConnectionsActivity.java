package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.ConnectionsDetailsFragment;
import com.dradalor.lutronconnect.fragments.setting.ConnectionsFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;

/**
 * An activity which holds the home's connections: the list of the services paired with the
 * bridge or the account, then the details of the chosen one, where it can be removed.
 */
public class ConnectionsActivity extends BaseMenuActivity implements IFragmentTitleListener,
        ConnectionsFragment.OnShowIntegrationDetailsListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        ConnectionsFragment fragment = new ConnectionsFragment();
        // Set before the fragment is shown, so the first tap on a connection already reaches
        // showIntegrationDetails.
        fragment.setOnShowIntegrationDetailsListener(this);
        // The list is not on the back stack, so back from the list closes the screen.
        replaceFragment(R.id.container, fragment);
    }

    @Override
    public void showIntegrationDetails(IIntegration integration) {
        ConnectionsDetailsFragment fragment = new ConnectionsDetailsFragment();
        fragment.setIntegration(integration);
        // On the back stack, so that going back (or a removed connection) returns to the list.
        replaceFragmentOnBackStack(R.id.container, fragment);
    }

    @Override
    public void setTitle(String title) {
        // This is IFragmentTitleListener's setTitle(String), not Activity.setTitle(CharSequence).
        // The fragments' titles go to the action bar.
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        navigateUp();
    }

    @Override
    public void onBackPressed() {
        // Back from the details pops to the list. From the list it closes the screen.
        navigateUp();
    }
}
