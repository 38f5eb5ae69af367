package com.dradalor.lutronconnect.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.NoWifiException;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryHelper;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryListener;

/**
 * Base of the setup screens that look for bridges on the local Wi-Fi network: shows the discovery
 * progress and status, and runs the discovery, whose outcome goes to the listener set by the
 * subclass. The subclass sets its listener before calling super.onCreateOverridden, which starts
 * the first discovery.
 */
public abstract class BaseDiscoveryActivity extends BaseHomeSetupActivity {

    private static final String LOGGER_TAG = BaseDiscoveryActivity.class.getSimpleName();

    /**
     * True when the setup was started to add one more home; passed on to the next setup screen.
     */
    protected boolean mIsFromAddHome;

    private final BridgeDiscoveryHelper mBridgeDiscoveryHelper = new BridgeDiscoveryHelper();
    private BridgeDiscoveryListener mBridgeDiscoveryListener;
    private View mProgressDiscovery;
    private TextView mDiscoveryStatus;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        super.onCreateOverridden(savedInstanceState);
        // No home is connected while a bridge is being looked for, so there is nothing to
        // reconnect to.
        setConnectionCapable(false);
        setContentView(R.layout.layout_initial_discovery);
        mProgressDiscovery = findViewById(R.id.progress_bar_initial_discovery);
        mDiscoveryStatus = findViewById(R.id.tv_initial_discovery_status);
        // Read before the first discovery, so the flag is set by the time the listener is told of
        // an outcome.
        mIsFromAddHome = isFromAddHome();

        // The subclass's listener must already be set here, or the first discovery starts without
        // one.
        discoverBridges();
    }

    /**
     * @param listener receives the outcome of each discovery, on the discovery's own thread
     */
    protected void setListener(final BridgeDiscoveryListener listener) {
        mBridgeDiscoveryListener = listener;
    }

    /**
     * Starts a discovery (a running one is stopped first) and shows its progress. Without Wi-Fi
     * the user is asked to turn it on and retry.
     */
    protected void discoverBridges() {
        // This touches views, so call it on the main thread. A retry from the listener, which runs
        // on the discovery thread, has to be posted to the main thread first.
        mProgressDiscovery.setVisibility(View.VISIBLE);
        mDiscoveryStatus.setText(R.string.discovery_status_searching);
        try {
            mBridgeDiscoveryHelper.startDiscovery(getApplicationContext(), mBridgeDiscoveryListener);
        } catch (NoWifiException e) {
            AppLog.i(LOGGER_TAG, "No Wi-Fi, discovery not started");
            // The progress is hidden, but the status line stays visible to show the Wi-Fi message.
            hideProgressDiscovery();
            mDiscoveryStatus.setText(R.string.alert_message_wifi_disabled);
            // Retry calls discoverBridges again, which shows this dialog again if Wi-Fi is still
            // off. Cancel leaves setup.
            GUIHelper.showAlertDialog(this, getString(R.string.alert_title_error),
                    getString(R.string.alert_message_wifi_disabled),
                    getString(R.string.retry), (dialog, which) -> discoverBridges(),
                    getString(R.string.cancel), (dialog, which) -> finishOrLogout());
        }
    }

    /**
     * Stops the running discovery, if any; its listener is not called any more.
     */
    protected void stopDiscovery() {
        mBridgeDiscoveryHelper.stopDiscovery();
    }

    protected void hideProgressDiscovery() {
        mProgressDiscovery.setVisibility(View.GONE);
    }

    /**
     * Setup runs before any project is loaded.
     */
    @Override
    protected boolean isProjectLoadedSanityRequired() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so no discovery outcome reaches the listener once the screen
        // is gone.
        stopDiscovery();
    }
}
