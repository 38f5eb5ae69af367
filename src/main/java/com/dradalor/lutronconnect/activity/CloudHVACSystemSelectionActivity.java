/*
 * Hosts the cloud HVAC system selection fragment and passes the cloud HVAC ID from the launching
 * intent's extras into its arguments under the same key. Title changes from the fragment go to the
 * screen title, and back finishes the screen.
 */
package com.dradalor.lutronconnect.activity;

import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.CloudHVACSystemSelectionFragment;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class CloudHVACSystemSelectionActivity extends BaseMenuActivity implements
        IFragmentTitleListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        String cloudHVACID = null;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // If there are no extras, the fragment receives a null ID under the key.
            cloudHVACID = extras.getString("Key for cloud hvac ID for intent");
        }
        CloudHVACSystemSelectionFragment cloudHVACAreaSelectionFragment = new CloudHVACSystemSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putString("Key for cloud hvac ID for intent", cloudHVACID);
        cloudHVACAreaSelectionFragment.setArguments(arguments);

        replaceFragment(R.id.container, cloudHVACAreaSelectionFragment);
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }
}
