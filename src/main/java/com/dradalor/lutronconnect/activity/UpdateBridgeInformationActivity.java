/*
 * Shows the bridge update information fragment in one of its flavors, which the launching intent
 * chooses.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.UpdateBridgeInformationFragment;
import com.dradalor.lutronconnect.fragments.UpdateBridgeInformationFragment.UpdateBridgeInformationFlavorEnum;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;

public class UpdateBridgeInformationActivity extends BaseMenuActivity implements IFragmentTitleListener {

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        setContentView(R.layout.layout_fragment_container);

        // The default flavor applies when the intent is missing or has no
        // "current_fragment_flavor" extra.
        UpdateBridgeInformationFlavorEnum updateBridgeInformationFlavorEnum =
                UpdateBridgeInformationFlavorEnum.UPDATE_BRIDGE_INFORMATION_WHY_UPDATE_REQUIRED;

        Intent intent = getIntent();

        if (intent != null && intent.hasExtra("current_fragment_flavor")) {
            // The extra must hold an UpdateBridgeInformationFlavorEnum, because any other
            // serializable type throws ClassCastException at this cast. If the key is present with
            // a null value, the flavor becomes null.
            updateBridgeInformationFlavorEnum = (UpdateBridgeInformationFlavorEnum) intent.getSerializableExtra("current_fragment_flavor");
        }

        // The chosen flavor goes to newInstance, which builds the fragment for that flavor.
        replaceFragment(R.id.container, UpdateBridgeInformationFragment.newInstance(updateBridgeInformationFlavorEnum));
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
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }
}
