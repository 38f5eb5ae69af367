/*
 * Lets the user pick between local guest access and remote access with a code, and one shared
 * click listener handles both choices by view id. Local access needs Wi-Fi: when it is on, a null
 * access token is stored and a confirmation dialog appears, whose proceed button pushes a guest
 * session and opens discovery. Remote access opens a separate activity and passes it a setup theme
 * as an extra.
 */
package com.dradalor.lutronconnect.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.manager.SessionManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.session.GuestSession;

/**
 * Shows options for the user to choose local guest access or remote access with a code.
 */
public class TemporaryAccessActivity extends BaseHandsetActivity {

    /**
     * Dispatches on the clicked view's id; a click from any other view does nothing.
     */
    private View.OnClickListener mOnClickListener = view -> {
            if(view.getId() == R.id.tv_local_access){
            /* first check if wifi is enabled  */
                if(GeneralHelper.isWifiEnabled(TemporaryAccessActivity.this)) {
                    // The null token is stored before the dialog appears, so it is stored whether
                    // or not the user then proceeds.
                    SystemManager.getInstance().storeAccessToken(null);
                    showGuestAccessDialog();
                }
                else
                {
                    GUIHelper.makeGenericDialogWindow(TemporaryAccessActivity.this, getString(R.string.alert_message_no_wifi_add_systems_for_guest));
                }
            }else if(view.getId() == R.id.tv_remote_access_with_code){
                Intent intent = new Intent(TemporaryAccessActivity.this, RemoteAccessWithCodeActivity.class);
                intent.putExtra("theme_id", R.style.AppThemeSetup_WithActionBar);
                startActivity(intent);
            }
    };



    @Override
    protected void updateTheme() {
        //do nothing
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        setContentView(R.layout.temporary_access_activity);
        setScreenTitle(R.string.home_screen_temporary_access);

        findViewById(R.id.tv_local_access).setOnClickListener(mOnClickListener);
        findViewById(R.id.tv_remote_access_with_code).setOnClickListener(mOnClickListener);
    }


    private void showGuestAccessDialog(){
        AlertDialog dialog = (AlertDialog) GUIHelper.showAlertDialog(this,
                null, getString(R.string.alert_message_guest_access),
                getString(R.string.proceed), (dialog1, which) -> {
                    // The guest session is pushed before the discovery screen starts, so it is
                    // already on the session stack when that screen opens.
                    SessionManager.getInstance().push(new GuestSession(getApplicationContext()));
                    startActivity(new Intent(TemporaryAccessActivity.this, InitialDiscoveryActivity.class));
                }, getString(R.string.cancel), null);

        // AlertDialog.getButton returns null until the dialog is shown, so these lines depend on
        // showAlertDialog having shown it. The descriptions are read by accessibility services.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setContentDescription(getString(R.string.desc_proceed_btn));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setContentDescription(getString(R.string.desc_cancel_btn));
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }
}
