/*
 * Shows a thermostat's status by giving the base status-detail screen an HvacStatusDetailFragment.
 * After reconnecting, it asks the fragment found by findFragment to refresh when that fragment is
 * a FragmentRefreshReceiver.
 */
package com.dradalor.lutronconnect.activity;

import androidx.fragment.app.Fragment;

import com.dradalor.lutronconnect.fragments.hvac.HvacStatusDetailFragment;
import com.dradalor.lutronconnect.listener.FragmentRefreshReceiver;

/**
 * An activity used for displaying an HVAC thermostat status.
 */
public class HVACStatusDetailActivity extends BaseStatusDetailActivity {

    @Override
    protected Fragment getFragment() {
        return new HvacStatusDetailFragment();
    }

    @Override
    protected void onReconnected() {
        // super runs first; a missing fragment or one that is not a refresh receiver is skipped.
        super.onReconnected();
        final Fragment fragment = findFragment(getSupportFragmentManager());
        if (fragment instanceof FragmentRefreshReceiver) {
            ((FragmentRefreshReceiver) fragment).refresh();
        }
    }
}
