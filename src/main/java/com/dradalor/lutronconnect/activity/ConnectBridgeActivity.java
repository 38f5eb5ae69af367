/*
 * Pairs the app with a bridge chosen on an earlier screen by moving a BridgeSetupSession through
 * its steps from listener callbacks: connect, elevate with the account access token, pair,
 * associate the account, optionally show third-party integrations, and finally store the system
 * and its certificates and restart at the splash screen. Each callback either advances the session
 * directly or shows a dialog whose buttons do. Progress dialogs and the bridge button-press
 * animation track the current step. Any error shows a retry control that reuses the same session,
 * and the session is cancelled in onDestroy.
 */
package com.dradalor.lutronconnect.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.bridgesetup.BridgeSetupListener;
import com.dradalor.bridgesetup.BridgeSetupManager;
import com.dradalor.bridgesetup.BridgeSetupOutput;
import com.dradalor.bridgesetup.BridgeSetupSession;
import com.dradalor.bridgesetup.PairingOutput;
import com.dradalor.bridgesetup.enums.PairingRoleEnum;
import com.dradalor.bridgesetup.helper.BridgePairer;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationCache;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.callable.AuthorizationCallable;
import com.dradalor.lutronconnect.common.callable.RemoteIntegrationsReadCallable;
import com.dradalor.lutronconnect.common.persistence.ProcessorSystemPreferences;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;
import com.dradalor.lutronconnect.helper.TLSTrustProvider;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.threadjumper.BridgeSetupUiListener;
import com.dradalor.lutronconnect.widget.GifWebView;
import com.dradalor.networkclient.discoveryhelper.bridgefinder.DeviceFinderTypeEnum;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.taskframework.TaskComposer;

/**
 * Activity class for Connect Bridge Screen.
 */
public class ConnectBridgeActivity extends BaseHomeSetupActivity implements BridgeSetupListener {

    private static final String LOGGER_TAG = ConnectBridgeActivity.class.getSimpleName();
    /**
     * Request code for JITActivity; whatever result code comes back, it tells the session that the
     * integration notification is finished.
     */
    private static final int REQUEST_CODE_JIT = 1;

    private GifWebView mGifWebView;
    private TextView mTvError;
    private TextView mTvRetry;
    private TextView mTvConnectBridge;
    private BridgeDiscoveryData mBridgeDiscoveryData;
    private Handler mHandler;
    /**
     * Created lazily by the first startBridgeSetup call and reused by every retry. It stays null
     * only when onCreate exits early.
     */
    private BridgeSetupSession mSetupSession;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        setContentView(R.layout.layout_connect_bridge);
        // Bound to the creating thread's looper and handed to BridgeSetupUiListener together with
        // this activity as the listener.
        mHandler = new Handler();
        Intent intent = getIntent();
        if (intent != null) {
            mBridgeDiscoveryData = intent.getParcelableExtra("selected_bridge");
        }

        // Without discovery data there is no bridge to connect to, so the screen closes before any
        // view is set up. The return keeps the rest of onCreate from dereferencing null.
        if (mBridgeDiscoveryData == null) {
            AppLog.e(LOGGER_TAG, "hasn't set the Bridge Info before this screen");
            finish();
            return;
        }

        // A null MAC address selects the manual-flow title here and the manual-flow instruction
        // text below.
        if (mBridgeDiscoveryData.getMacAddress() != null) {
            setScreenTitle(mBridgeDiscoveryData.getMacAddress());
        } else {
            setScreenTitle(getResources().getString(R.string.bridge_setup_title_manual_flow));
        }

        mGifWebView = (GifWebView) findViewById(R.id.gif_web_view_connect_bridge);
        mGifWebView.loadGifFromDrawable(R.drawable.button_press_animation_on_bridge);

        mTvError = (TextView) findViewById(R.id.tv_connect_bridge_error);
        mTvRetry = (TextView) findViewById(R.id.tv_connect_bridge_retry);
        mTvRetry.setOnClickListener(onRetryClickListener);

        mTvConnectBridge = (TextView) findViewById(R.id.tv_connect_bridge);

        hideError();
        AppLog.d(LOGGER_TAG, "going to start task");
        // startBridgeSetup hides the animation and the instruction text until the LAP connection
        // is established.
        startBridgeSetup();

        if (mBridgeDiscoveryData.getMacAddress() != null) {
            mTvConnectBridge.setText(getString(R.string.tap_button_on_bridge, mBridgeDiscoveryData.getMacAddress()));
        } else {
            mTvConnectBridge.setText(getResources().getString(R.string.tap_button_on_bridge_manual_flow));
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {
        super.onConfigurationChanged(config);
        // After a configuration change, the GIF is reloaded on the next layout pass, once the view
        // has its new size. The listener removes itself so it runs only once per change.
        ViewTreeObserver configurationObserver = mGifWebView.getViewTreeObserver();
        if (configurationObserver.isAlive()) {
            configurationObserver.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mGifWebView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mGifWebView.loadGifFromDrawable(R.drawable.button_press_animation_on_bridge);
                        }
                    });
        }
    }

    private void showError() {
        mTvError.setVisibility(View.VISIBLE);
        mTvRetry.setVisibility(View.VISIBLE);
    }

    private void hideError() {
        mTvError.setVisibility(View.INVISIBLE);
        mTvRetry.setVisibility(View.INVISIBLE);
    }

    private void setGifWebViewVisibility(boolean visible) {
        if (visible) {
            mGifWebView.setVisibility(View.VISIBLE);
            mTvConnectBridge.setVisibility(View.VISIBLE);
        } else {
            mGifWebView.setVisibility(View.GONE);
            mTvConnectBridge.setVisibility(View.GONE);
        }
    }

    private void startBridgeSetup() {
        // The session is created only once. A retry skips this block and calls connect again on
        // the existing session with the same arguments: the Admin role, only the CONNECT finder,
        // the IP address, the formatted MAC address, the device class, and a TLS-backed pairer.
        if (mSetupSession == null) {
            mSetupSession = BridgeSetupManager.getInstance().newSession(
                    this, new BridgeSetupUiListener(this, mHandler), PairingRoleEnum.Admin,
                    new DeviceFinderTypeEnum[]{DeviceFinderTypeEnum.CONNECT},
                    mBridgeDiscoveryData.getIPAddress(),
                    CommonUtils.formatMacAddress(mBridgeDiscoveryData.getMacAddress()),
                    mBridgeDiscoveryData.getDeviceClass(),
                    new BridgePairer(new TLSTrustProvider(getApplicationContext())),
                    DeviceLoginCommunicatorManager.getCommunicator(), null, null);
        }
        // The animation stays hidden while connecting and is shown again by
        // LAPConnectionEstablished or onError.
        setGifWebViewVisibility(false);

        showProgressDialog(getString(R.string.connecting_to_system));
        mSetupSession.connect();
    }

    private final DialogInterface.OnClickListener mOnSkipAssociationListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            // Continues setup without linking the bridge to the account.
            mSetupSession.skipAssociateAccount();
        }
    };

    private final DialogInterface.OnClickListener mOnAlreadyAssociatedConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Confirming takeover of an already-associated bridge wipes the old pairing and pairs
            // again, so paired() then runs the association a second time.
            mSetupSession.wipe();
            mSetupSession.pair();
            showProgressDialog(getString(R.string.progress_message_button_push_setup_2));
        }
    };

    private final DialogInterface.OnClickListener mOnCancelSetupListener = (dialogInterface, i) -> {
        // Cancels the session before leaving, through finishOrLogout.
        cleanup();
        finishOrLogout();
    };

    private void connectToBridge() {
        Intent intent = new Intent(this, SplashScreenActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every existing activity, so the splash screen
        // becomes the only one in the task, and this screen also finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The session is null here when onCreate returned early because discovery data was
        // missing.
        if (mSetupSession != null) {
            mSetupSession.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void LAPConnectionEstablished() {
        // Once connected, the progress dialog gives way to the button-press prompt, and the
        // session is given the account access token before it requests elevated permissions.
        setGifWebViewVisibility(true);
        hideProgressDialog();
        AppLog.i("LAP connectionEstablished");
        mSetupSession.setToken(SystemManager.getInstance().getAccessToken());
        mSetupSession.elevate();
    }

    @Override
    public void organizationWiped() {

    }

    @Override
    public void elevatedPermissionsGranted() {
        AppLog.i("elevatedPermissionsGranted");
        showProgressDialog(getString(R.string.progress_message_button_push_setup_1));
        mSetupSession.pair();
    }

    @Override
    public void paired() {
        AppLog.i("paired");
        // An empty or null access token means there is no account to associate, so association is
        // skipped and setup carries on from there.
        if (TextUtils.isEmpty(SystemManager.getInstance().getAccessToken())) {
            mSetupSession.skipAssociateAccount();
            return;
        }
        showProgressDialog(getString(R.string.progress_message_button_push_setup_2));
        mSetupSession.associateAccount();
    }

    @Override
    public void powerCycleRequired() {

    }

    @Override
    public void updateTroubleshootingComplete() {

    }

    @Override
    public void waitForUpdateRequired(long lastUpdateTimeMilis) {

    }

    @Override
    public void showIntegrationNotification(final String bridgeMac, final String accessToken) {
        AppLog.i(LOGGER_TAG, "showIntegrationNotification");
        // There are three outcomes: if every task failed, an alert is shown and its OK button ends
        // the notification; if there are no results, or the first one is not an IIntegration, the
        // notification ends at once; otherwise the integrations are cached and JITActivity is
        // opened.
        showProgressDialog(R.string.progress_message_fetching_pairing_info);
        RemoteIntegrationsReadCallable fetchIntegrationsOfBridge = new RemoteIntegrationsReadCallable(bridgeMac, accessToken, false);
        TaskComposer taskComposer = new TaskComposer().followWith(false, fetchIntegrationsOfBridge);

        taskComposer.execute((results, allResultsAreExceptions) -> {
            if (allResultsAreExceptions) {
                GUIHelper.showAlertDialog(ConnectBridgeActivity.this,
                        getString(R.string.alert_title_third_party_integrations),
                        getString(R.string.alert_message_remote_integrations),
                        getString(R.string.ok_button),
                        (dialog, which) -> mSetupSession.doneShowingIntegrationNotification(),
                        null,
                        null);
            } else if (CommonUtils.isNullOrEmpty(results) || !(results.get(0) instanceof IIntegration)) {
                mSetupSession.doneShowingIntegrationNotification();
            } else {
                AppLog.i(LOGGER_TAG, "Going to show integrations");
                hideProgressDialog();
                // The integrations reach JITActivity through ApplicationCache under
                // "cloud_integrations" rather than as intent extras.
                ApplicationCache.getInstance().put("cloud_integrations", results);
                Intent intent = new Intent(getBaseContext(), JITActivity.class);
                startActivityForResult(intent, REQUEST_CODE_JIT);
            }
        }, TaskComposer.UI_THREAD_EXECUTOR);
    }

    @Override
    public void accountWiped() {
        AppLog.i("old pairing wiped");
    }

    @Override
    public void bridgeAlreadyAssociated() {
        DradalorAnalytics.tagEvent("Bridge associated with another account");
        AppLog.i("bridgeAlreadyAssociated");
        // Confirm runs the wipe-and-pair listener, and Cancel ends setup and leaves the screen.
        GUIHelper.showAlertDialog(this, "", getString(R.string.bridge_already_associated),
                getString(R.string.button_confirm), mOnAlreadyAssociatedConfirmListener,
                getString(R.string.cancel), mOnCancelSetupListener);
    }

    @Override
    public void otherAssociationIssue() {
        AppLog.i(LOGGER_TAG, "otherAssociationIssue");
        DradalorAnalytics.tagEvent("Account association failed");
        // An association failure does not stop setup; it continues without the account link.
        mSetupSession.skipAssociateAccount();
    }

    @Override
    public void unknownManufacturingBridgeFound() {
        AppLog.i(LOGGER_TAG, "unknownManufacturingBridgeFound");
        DradalorAnalytics.tagEvent("Cloud sync failed with unknown manufacturer");
        // Both buttons skip association. Call also starts a tech support call first, and Cancel
        // only skips.
        GUIHelper.showAlertDialog(this, "", getString(R.string.message_tech_support), getString(R.string.call),
                (dialog, which) -> {
                    GeneralHelper.callTechSupport(this);
                    mSetupSession.skipAssociateAccount();
                }, getString(R.string.cancel), mOnSkipAssociationListener);
    }

    @Override
    public void setupComplete(BridgeSetupOutput setupOutput) {
        AppLog.i(LOGGER_TAG, "setupComplete");
        PairingOutput pairingOutput = setupOutput.getPairingOutput();
        // With pairing output, the system is first saved as the default with null credentials, and
        // its certificates and private key are stored under its MAC. The remote credential fetch
        // then saves it again. Without pairing output, the app still restarts at the splash
        // screen.
        if (pairingOutput != null) {
            SystemManager.getInstance().addOrUpdateSystemAndSetAsDefault(getApplicationContext(),
                    null, setupOutput.getMacAddress(), mBridgeDiscoveryData.getIPAddress());
            ProcessorSystemPreferences.saveSecureCertificates(pairingOutput.getAppLocalCert(),
                    pairingOutput.getBridgeRootCert(), pairingOutput.getAppSystemKeyPair().getPrivate(),
                    setupOutput.getMacAddress());

            getRemoteCredentialsOfSystem(setupOutput.getMacAddress());
        } else {
            AppLog.e(LOGGER_TAG, "Pairing output is not available.");
            hideProgressDialog();
            connectToBridge();
        }
    }

    private void getRemoteCredentialsOfSystem(final String systemMacAddress) {
        String localAccessToken = SystemManager.getInstance().getAccessToken();
        AuthorizationCallable fetchRemoteCredentialsOfSystem = new AuthorizationCallable(localAccessToken, systemMacAddress, null, false);

        TaskComposer taskComposer = new TaskComposer(fetchRemoteCredentialsOfSystem);
        // A failed credential fetch is only logged, and the system keeps the entry saved in
        // setupComplete. Either way, the progress dialog is hidden and the app restarts at the
        // splash screen.
        taskComposer.execute((remoteCredentialsResult, allResultsAreExceptions) -> {
            if (allResultsAreExceptions) {
                AppLog.i(LOGGER_TAG, "Unable to get remote credentials of " + systemMacAddress);
            } else {
                AppLog.i(LOGGER_TAG, "Number of credentials associated with the system is " + remoteCredentialsResult.size());
                SystemManager.getInstance().addOrUpdateSystemAndSetAsDefault(getApplicationContext(),
                        remoteCredentialsResult, systemMacAddress, mBridgeDiscoveryData.getIPAddress());
            }

            AppLog.i(LOGGER_TAG, "Setup success, going to connect");
            hideProgressDialog();
            connectToBridge();

        }, TaskComposer.UI_THREAD_EXECUTOR);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: returning from JITActivity in any way ends the
        // integration notification.
        if (requestCode == REQUEST_CODE_JIT) {
            AppLog.i(LOGGER_TAG, "onActivityResult: REQUEST_CODE_JIT");
            mSetupSession.doneShowingIntegrationNotification();
        }
    }

    @Override
    public void onError(BridgeSetupSession.Error error) {
        // The error value is not inspected. Every error restores the animation and shows the error
        // text and the retry control.
        setGifWebViewVisibility(true);
        hideProgressDialog();
        showError();
    }

    private final View.OnClickListener onRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideError();
            // Retry reuses the existing session if one exists, as startBridgeSetup creates it only
            // when it is null.
            startBridgeSetup();
        }
    };

    public void cleanup() {
        // Called from the cancel-setup dialog, which can only appear after the session exists.
        mSetupSession.cancel();
    }

    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }
}
