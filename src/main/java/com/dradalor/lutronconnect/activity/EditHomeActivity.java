/*
 * Hosts EditHomeFragment and relays activity results and permission results to it. Back presses go
 * through the fragment's saveDataIfRequired, whose callback sets RESULT_OK and then navigates up.
 * The caller therefore receives RESULT_OK when leaving by the back press. The fragment's option
 * taps each start the settings, diagnostics or connections activity.
 */
package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.fragments.setting.EditHomeFragment;

public class EditHomeActivity extends BaseMenuActivity implements EditHomeFragment.IEditHomeOptionsListener {

    private EditHomeFragment mEditHomeFragment;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        // The assignment inside the call keeps the reference that the forwarding methods and
        // onBackPressed use.
        replaceFragment(R.id.container, mEditHomeFragment = new EditHomeFragment());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mEditHomeFragment != null) {
            mEditHomeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mEditHomeFragment != null) {
            // Leaving waits for the fragment's callback, so the screen stays open until any needed
            // save completes; the callback then calls the base class navigateUp directly.
            mEditHomeFragment.saveDataIfRequired(() -> {
                setResult(RESULT_OK);
                EditHomeActivity.super.navigateUp();
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mEditHomeFragment != null) {
            mEditHomeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    @Override
    public void onHomeSettingsTapped() {
        Intent intent = new Intent(this, SystemSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDiagnosticsTapped() {
        Intent intent = new Intent(this, DiagnosticsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onConnectionsTapped() {
        Intent intent = new Intent(this, ConnectionsActivity.class);
        startActivity(intent);
    }

    @Override
    public void setTitle(String title){
        setScreenTitle(title);
    }

    @Override
    public void goBack(){
        navigateUp();
    }
}
