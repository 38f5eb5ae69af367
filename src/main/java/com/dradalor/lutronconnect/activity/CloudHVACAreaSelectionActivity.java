/*
 * Hosts the cloud HVAC area selection fragment and copies the cloud HVAC ID from the launching
 * intent's extras into the fragment's arguments under the same key. When the fragment picks a
 * home, the system selection screen is started with the chosen ID, and this screen stays beneath
 * it. Back finishes the screen.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.CloudHVACAreaSelectionFragment;

public class CloudHVACAreaSelectionActivity extends BaseMenuActivity implements CloudHVACAreaSelectionFragment.CloudHVACAreaSelectionListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        // With no extras the ID stays null, and that null is still placed in the fragment
        // arguments.
        String cloudHVACID = null;
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            cloudHVACID = extras.getString("Key for cloud hvac ID for intent");
        }
        CloudHVACAreaSelectionFragment cloudHVACAreaSelectionFragment = new CloudHVACAreaSelectionFragment();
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

    @Override
    public void selectHomeForThermostat(String cloudHVAC) {
        Intent intent = new Intent(this, CloudHVACSystemSelectionActivity.class);
        // The same key is reused, so the next screen reads the ID exactly as this one did.
        intent.putExtra("Key for cloud hvac ID for intent", cloudHVAC);
        startActivity(intent);
    }
}
