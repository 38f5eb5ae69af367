/*
 * Hosts the voice integration landing fragment and watches the telnet connection while it is
 * visible, telling the fragment when the link is lost or restored. Disconnect notices go to
 * TelnetReconnectHelper, whose results come back through the static TelnetReconnectionHandler;
 * that handler dismisses popups, calls onConnectionReconnect or onConnectionDisconnect on the
 * fragment, and on a lost link stops listening and shows the unable-to-connect screen. The helper
 * and receivers are set up in onCreate and again on every resume, and removed in onPause. Back
 * navigation first shows a pairing alert when the fragment asks for it, and leaving uses a left
 * slide transition.
 */
package com.dradalor.lutronconnect.voice.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.BaseMenuActivity;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIActivityTransition;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.TelnetReconnectHelper;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.listener.IFragmentTitleListener;
import com.dradalor.lutronconnect.listener.TelnetConnectReceiver;
import com.dradalor.lutronconnect.listener.TelnetDisconnectReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.voice.fragment.VoiceIntegrationBridgeFirmwareErrorFragment;
import com.dradalor.lutronconnect.voice.fragment.VoiceIntegrationLandingScreenFragment;

public class VoiceIntegrationLandingScreenActivity extends BaseMenuActivity implements IFragmentTitleListener, VoiceIntegrationLandingScreenFragment.IVoiceIntegrationLandingFragmentListener, TelnetDisconnectReceiver, TelnetConnectReceiver {

    private static final String LOGGER_TAG = VoiceIntegrationLandingScreenActivity.class.getSimpleName();

    private TelnetReconnectHelper mTelnetHelper;
    /**
     * Kept so back handling and connection changes reach the fragment; after
     * onBridgeFirmwareUpdateRequiredAlexa replaces it in the container, this still refers to the
     * landing fragment.
     */
    private VoiceIntegrationLandingScreenFragment mVoiceIntegrationLandingScreenFragment;

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        setConnectionCapable(true);
        initTelnetReconnectHelper();
        mVoiceIntegrationLandingScreenFragment = new VoiceIntegrationLandingScreenFragment();
        replaceFragment(R.id.container, mVoiceIntegrationLandingScreenFragment);
    }

    /**
     * Called from both onCreate and onResume, so each call builds a new helper and handler and
     * registers the receivers again.
     */
    private void initTelnetReconnectHelper() {
        mTelnetHelper = new TelnetReconnectHelper(this, new TelnetReconnectionHandler(this));
        TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
        if (ConnectApplication.isTablet()) {
            TelnetManager.getInstance().addTelnetConnectReceiver(this);
        }
    }

    @Override
    public void setTitle(String title) {
        setScreenTitle(title);
    }

    @Override
    public void goBack() {
        this.finish();
        GUIActivityTransition.overridePendingTransitionLeft(this);
    }

    @Override
    public void onBackPressed() {
        // When the fragment reports pairing is incomplete, back shows an alert whose OK button
        // finishes the activity; otherwise default back handling runs.
        if (mVoiceIntegrationLandingScreenFragment.shouldShowAlexaPairingAlert()) {
            GUIHelper.showAlertDialog(this, getString(R.string.ok_button),
                    (DialogInterface dialog, int which) -> {
                        this.finish();
                        GUIActivityTransition.overridePendingTransitionLeft(this);
                    }, getString(R.string.voice_integration_gh_aa_not_paired_banner_text));
        } else {
            // The left transition follows super.onBackPressed so leaving by back animates like
            // goBack.
            super.onBackPressed();
            GUIActivityTransition.overridePendingTransitionLeft(this);
        }
    }

    @Override
    public void onBridgeFirmwareUpdateRequiredAlexa() {
        // The firmware error fragment takes the landing fragment's place in the container.
        replaceFragment(R.id.container, new VoiceIntegrationBridgeFirmwareErrorFragment());
    }

    /**
     * Does nothing when the fragment is null; true calls onConnectionReconnect, false calls
     * onConnectionDisconnect.
     */
    private void broadcastConnectionState(boolean isConnected) {
        if (mVoiceIntegrationLandingScreenFragment != null) {
            if(isConnected) {
                mVoiceIntegrationLandingScreenFragment.onConnectionReconnect();
            } else {
                mVoiceIntegrationLandingScreenFragment.onConnectionDisconnect();
            }
        }
    }

    private static class TelnetReconnectionHandler extends DradalorHandler<VoiceIntegrationLandingScreenActivity> {
        TelnetReconnectionHandler(VoiceIntegrationLandingScreenActivity activity) {
            super(activity);
        }

        @Override
        public void handleMsg(Message msg) {
            VoiceIntegrationLandingScreenActivity activity = getTarget();
            TelnetReconnectHelper helper = activity.mTelnetHelper;
            // Messages after finish() are ignored so no dialogs appear on a closing screen.
            if (!activity.isFinishing()) {
                helper.dismissPopups();

                if (helper.connected()) {
                    AppLog.i(LOGGER_TAG, "Reconnected");
                    activity.broadcastConnectionState(true);
                } else {
                    AppLog.i(LOGGER_TAG, "Disconnected");

                    // Removed so one lost link shows the error once; telnetConnected on tablets or
                    // the next resume adds it back.
                    TelnetManager.getInstance().removeTelnetDisconnectReceiver(activity);
                    // The fragment is told of the disconnect before the error screen is shown.
                    activity.broadcastConnectionState(false);

                    activity.showDisconnectError(helper.getDisconnectReasonFromMsg(msg));
                }
            }
        }
    }

    private void showDisconnectError(final ConnectivityErrorEnum connectivityError) {
        mTelnetHelper.showUnableToConnectScreen(connectivityError);
    }

    @Override
    public void telnetDisconnected(ConnectivityErrorEnum disconnectReason) {
        // Only the finishing state gates the call; the reason is forwarded as given, including
        // null.
        if (!isFinishing()) {
            mTelnetHelper.handleDisconnect(disconnectReason);
        }
    }

    @Override
    protected void onResumeOverridden() {
        super.onResumeOverridden();
        initTelnetReconnectHelper();
        if (mTelnetHelper != null) {
            // Runs on the helper just built by initTelnetReconnectHelper.
            mTelnetHelper.reconnectIfNeeded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing both receivers stops telnet callbacks while paused; onResume registers them
        // again.
        TelnetManager.getInstance().removeTelnetDisconnectReceiver(this);
        TelnetManager.getInstance().removeTelnetConnectReceiver(this);
        if (mTelnetHelper != null) {
            mTelnetHelper.reset();
        }
    }

    @Override
    public void telnetConnected() {
        TelnetManager.getInstance().addTelnetDisconnectReceiver(this);
    }
}
