/*
 * Shows the preference screen loaded from the settings XML resource, sets the host's title when
 * created, and records an analytics event each time the screen resumes.
 */
package com.dradalor.lutronconnect.fragments.setting;

import android.content.Context;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceFragmentCompat;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class UserSettingsFragment extends PreferenceFragmentCompat implements
        ActivityCompat.OnRequestPermissionsResultCallback{

    private static final String TAG = UserSettingsFragment.class.getSimpleName();

    private IFragmentTitleListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // onCreate calls mListener with no null check, so the host must implement
            // IFragmentTitleListener; a failed cast is only logged.
            mListener = (IFragmentTitleListener) context;
        } catch (ClassCastException e) {
            AppLog.e(TAG, "This class should implement IFragmentTitleListener", e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are added here in onCreate, so onCreatePreferences stays empty.
        addPreferencesFromResource(R.xml.settings);
        mListener.setTitle(getString(R.string.advanced));
    }

    @Override
    public void onResume() {
        super.onResume();
        DradalorAnalytics.tagEvent("User Setting Screen Launched");
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }
}
