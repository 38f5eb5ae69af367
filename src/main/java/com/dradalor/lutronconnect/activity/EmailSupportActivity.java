/*
 * Hosts the support email form and keeps the connection alive while bridge logs are fetched for
 * it. Intent extras choose the email mode, the recipients and whether logs are fetched, and only a
 * fetching screen is made connection capable. Log-manager state reports from the fragment switch
 * silent reconnection and a longer disconnect timeout on and off. If the link drops before a
 * fetch, START is recorded and a disconnect is forced. The next onReconnected then sends the
 * feedback, resumes an interrupted fetch or just refreshes, and returns to IDLE.
 */
package com.dradalor.lutronconnect.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.enums.SupportEmailModeEnum;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.fragments.setting.EmailSupportFragment;
import com.dradalor.lutronconnect.manager.ThemeResourceProvider;
import com.dradalor.lutronconnect.supportfeedback.SupportFileManager;

public class EmailSupportActivity extends BaseMenuActivity implements EmailSupportFragment.ISupportFragmentListener {
    private EmailSupportFragment mEmailSupportFragment;

    /**
     * Used as the disconnect wait only while logs are being fetched: 10 * 60 = 600 seconds.
     */
    private static final int DISCONNECT_TIMEOUT_SECONDS = 10 * 60; // 10 minutes

    private static final String LOGGER_TAG = EmailSupportActivity.class.getSimpleName();

    /**
     * IDLE means nothing pending, IN_PROGRESS that a fetch had started, and START that the user
     * asked for logs while disconnected; onReconnected acts on it once and resets it to IDLE.
     */
    private enum SupportLogStateEnum {IDLE, IN_PROGRESS, START};
    /**
     * Kept apart from mSupportLogState because onReconnected resets that state, while this flag
     * changes only with log-manager updates and drives the disconnect timeout.
     */
    private boolean mLogFetchingIsInProgress = false;
    private SupportLogStateEnum mSupportLogState = SupportLogStateEnum.IDLE;

    @Override
    protected boolean shouldShowAsPopover() {
        return ConnectApplication.isLargeTablet();
    }

    @Override
    protected void updateTheme() {
        setTheme(ThemeResourceProvider.getTranslucentTheme());
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);

        if (shouldShowAsPopover()) {
            setupViewForTabletModalPopover();
        }

        // Stays false when the mode or recipients extra is missing; a plain fragment is shown
        // then, and the activity is not made connection capable.
        boolean fetchLogs = false;
        Intent i = getIntent();
        if (i != null && i.hasExtra("SupportEmailMode") && i.hasExtra("SupportEmailRecipients")) {
            SupportEmailModeEnum mode = (SupportEmailModeEnum) i.getSerializableExtra("SupportEmailMode");
            String[] recipients = i.getStringArrayExtra("SupportEmailRecipients");
            // A missing "keyFetchBridgeLogs" extra defaults to fetching, except in demo mode,
            // where it defaults to not fetching.
            fetchLogs = i.getBooleanExtra("keyFetchBridgeLogs", !ApplicationModeHelper.isDemoMode());
            mEmailSupportFragment = EmailSupportFragment.newInstance(mode, recipients, fetchLogs);
        } else {
            mEmailSupportFragment = new EmailSupportFragment();
        }
        setConnectionCapable(fetchLogs);
        replaceFragment(R.id.container, mEmailSupportFragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (mEmailSupportFragment != null) {
            mEmailSupportFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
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
    public void onSupportManagerStateUpdate(SupportFileManager.SupportLogManagerState supportLogManagerState) {
        // Only STARTED counts as fetching; any other state clears the flag and turns silent
        // reconnection off.
        switch(supportLogManagerState) {
            case STARTED:
                mLogFetchingIsInProgress = true;
                mSupportLogState = SupportLogStateEnum.IN_PROGRESS;
                shouldReconnectSilently(true);
                break;
            default:
                mLogFetchingIsInProgress = false;
                mSupportLogState = SupportLogStateEnum.IDLE;
                shouldReconnectSilently(false);
                break;
        }
        AppLog.i(LOGGER_TAG, "Support manager state updated " + supportLogManagerState);
    }

    @Override
    public void onDisconnectedBeforeFetchingLogs() {
        // START is set before the forced disconnect, so the next onReconnected calls sendFeedback
        // instead of refresh.
        mSupportLogState = SupportLogStateEnum.START;
        telnetDisconnected(ConnectivityErrorEnum.NONE);
    }

    @Override
    public void onBackPressed() {
        // With unsaved input the user must confirm discarding; only the yes choice gets a
        // listener, and that listener calls goBack.
        if (mEmailSupportFragment.shouldShowDiscardAlert()) {
            GUIHelper.makeGenericYesNoDialogWindow(this, getString(R.string.email_support_cancel_alert), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    goBack();
                }
            }, null, false);
        } else {
            goBack();
        }
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    @Override
    protected boolean onDisconnection(ConnectivityErrorEnum errorEnum) {
        AppLog.i(LOGGER_TAG, "Reconnection failed, we will not be able to send bridge logs, errorEnum="+ errorEnum);
        mEmailSupportFragment.handleDisconnection();
        return true;
    }

    @Override
    protected void onReconnected() {
        super.onReconnected();
        AppLog.i(LOGGER_TAG, "onReconnected");

        if (mEmailSupportFragment != null) {
            AppLog.i(LOGGER_TAG, "handling reconnection with state " + mSupportLogState);
            // Example: a fetch was STARTED, so the state is IN_PROGRESS, and the link drops; on
            // reconnection the fragment resumes log handling instead of refreshing.
            switch(mSupportLogState) {
                case IN_PROGRESS:
                    AppLog.i(LOGGER_TAG, "We were earlier fetching logs and got disconnected, so handle it!");
                    mEmailSupportFragment.handleReconnectionWhileLogsAreBeingFetched();
                    break;
                case START:
                    AppLog.i(LOGGER_TAG, "User wanted to fetch logs and now that we are connected, start the logs fetching process");
                    mEmailSupportFragment.sendFeedback();
                    break;
                default:
                    mEmailSupportFragment.refresh();
                    break;
            }
            // Resetting after the switch means each recorded state triggers at most one action.
            mSupportLogState = SupportLogStateEnum.IDLE;
        }
    }

    @Override
    public int getSecondsToWaitBeforeDisconnect() {
        // Returns 600 while a fetch is running, otherwise whatever the base class waits.
        return mLogFetchingIsInProgress ? DISCONNECT_TIMEOUT_SECONDS : super.getSecondsToWaitBeforeDisconnect();
    }
}
