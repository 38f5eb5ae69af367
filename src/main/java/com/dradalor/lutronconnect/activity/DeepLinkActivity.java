/*
 * Handles a link that opens the app, hiding the layout's progress bar and status text. When the
 * current system mode is REMOTE_WITH_ACCOUNT or NONE, the link's "otp" query parameter goes
 * straight to the landing screen. In any other mode the user must confirm in a dialog first.
 * Continuing logs out through UserLogoutAsyncTask and then proceeds the same way, while cancelling
 * finishes the activity. A launch without link data finishes at once.
 */
package com.dradalor.lutronconnect.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.MultiHomeHelper;
import com.dradalor.lutronconnect.common.asynctask.UserLogoutAsyncTask;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;

public class DeepLinkActivity extends BaseHandsetActivity {

    private static final String LOGGER_TAG = DeepLinkActivity.class.getSimpleName();

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);

        setContentView(R.layout.layout_initial_discovery);

        findViewById(R.id.progress_bar_initial_discovery).setVisibility(View.GONE);
        findViewById(R.id.tv_initial_discovery_status).setVisibility(View.GONE);

        if (getIntent().getData() != null) {
            // REMOTE_WITH_ACCOUNT and NONE skip confirmation; every other mode asks first, because
            // continuing from those modes logs the user out.
            switch (SystemManager.getInstance().getCurrentMode()) {
                case REMOTE_WITH_ACCOUNT:
                case NONE:
                    proceedWithOtp();
                    break;
                default:
                    showAlertToGetConfirmation();
                    break;
            }
        } else {
            AppLog.i(LOGGER_TAG, "Launched with null URI, shouldn't have happened, finishing");
            finish();
        }
    }

    private void proceedWithOtp() {
        Uri toVerify = getIntent().getData();
        Bundle extras = new Bundle();
        // A missing parameter leaves otp null, and null is still put into the extras; the log
        // records only whether an otp was present, never its value.
        String otp = null;
        if (toVerify != null) {
            otp = toVerify.getQueryParameter("otp");
        }
        AppLog.i(LOGGER_TAG, "App launched for remote access with otp present: " + (otp != null));
        extras.putString("remote_access_otp", otp);
        DradalorAnalytics.tagEvent("App launched using deep linking");
        MultiHomeHelper.goToLandingScreen(this, extras);
        // Finishing after handing off keeps this activity out of the back stack behind the landing
        // screen.
        finish();
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    @Override
    protected void updateTheme() {}

    private void showAlertToGetConfirmation() {
        String curHomeName;
        try {
            // If no system is loaded, the generic default system name fills the confirmation
            // message instead.
            curHomeName = SystemManager.getInstance().getDefaultSystem().getDisplayName(getApplicationContext());
        } catch (SystemNotLoadedException e) {
            curHomeName = getString(R.string.default_system_name);
        }

        String alertMessage = getString(R.string.confirm_deep_linking_message, curHomeName);

        GUIHelper.showAlertDialog(
                this,
                alertMessage,
                getString(R.string.btn_continue),
                (dialog, which) -> performLogoutAndProceed(),
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        );
    }

    private void performLogoutAndProceed() {
        showProgressDialog(R.string.loading);
        new UserLogoutAsyncTask(this, () -> {
            hideProgressDialog();

            // The logout completes asynchronously, so the progress dialog is hidden in every case,
            // but proceeding is skipped if the activity is already finishing by then.
            if (!isFinishing()) {
                proceedWithOtp();
            }
        }).execute(new Void[0]);
    }
}
