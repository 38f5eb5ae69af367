/*
 * Shows zone and device statuses by giving the base status-detail screen a
 * ZoneDeviceStatusFragment. The launching intent's "home_status_type" extra is copied into the
 * fragment's arguments as is, or as null when absent.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.dradalor.lutronconnect.fragments.status.ZoneDeviceStatusFragment;

/**
 * An activity used for displaying home zone and device statuses.
 */
public class HomeStatusDetailActivity extends BaseStatusDetailActivity {

    @Override
    protected Fragment getFragment() {
        final ZoneDeviceStatusFragment fragment = new ZoneDeviceStatusFragment();
        final Bundle args = new Bundle();
        args.putSerializable("home_status_type", getIntent().getSerializableExtra(
                "home_status_type"));
        fragment.setArguments(args);
        return fragment;
    }
}
