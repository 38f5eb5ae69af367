package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryListener;

import java.util.ArrayList;
import java.util.List;

/**
 * First screen of adding a home through the local network: looks for the bridges on the Wi-Fi,
 * then goes straight on to pairing when one bridge is found, or lets the user choose among
 * several on {@link AddHomeViaDiscoveryActivity}.
 */
public class InitialDiscoveryActivity extends BaseDiscoveryActivity {

    private static final String LOGGER_TAG = InitialDiscoveryActivity.class.getSimpleName();

    /**
     * Package of the app that sets up the other kind of bridge found on the network.
     */
    private static final String OTHER_BRIDGE_APP_PACKAGE = "com.dradalor.mmw";

    /**
     * The callbacks may arrive off the main thread, so each hops onto it. A result that arrives
     * after the screen is closing is dropped.
     */
    private final BridgeDiscoveryListener mBridgeDiscoveryListener = new BridgeDiscoveryListener() {
        @Override
        public void onDiscoveredBridges(final List<BridgeDiscoveryData> discoveredBridges) {
            runOnUiThread(() -> onBridgesFound(discoveredBridges));
        }

        @Override
        public void onCasetaBridgeDiscovered() {
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    hideProgressDiscovery();
                    showOtherBridgeFoundAlert();
                }
            });
        }

        @Override
        public void onFailed() {
            runOnUiThread(() -> {
                if (!isFinishing()) {
                    hideProgressDiscovery();
                    showNoBridgeFoundAlert();
                }
            });
        }
    };

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        // The listener has to be set before the base setup, which starts the discovery.
        setListener(mBridgeDiscoveryListener);
        super.onCreateOverridden(savedInstanceState);
        setScreenTitle(R.string.add_home_via_discovery_title);
    }

    private void onBridgesFound(final List<BridgeDiscoveryData> bridges) {
        if (isFinishing()) {
            return;
        }
        // Discovery is stopped before leaving, so no further callback shows an alert on a screen
        // that is going away.
        stopDiscovery();
        hideProgressDiscovery();
        AppLog.i(LOGGER_TAG, "Bridges found: " + bridges.size());
        // Only exactly one bridge goes straight on. Several, and also an empty list, go to the
        // chooser.
        if (bridges.size() == 1) {
            handleDiscoveredBridge(bridges.get(0));
        } else {
            final Intent intent = new Intent(this, AddHomeViaDiscoveryActivity.class);
            // Copied into an ArrayList because the extra needs one. "bridge_list" and
            // "extra_add_home" must match the keys the next screens read.
            intent.putParcelableArrayListExtra("bridge_list", new ArrayList<>(bridges));
            intent.putExtra("extra_add_home", mIsFromAddHome);
            startActivity(intent);
        }
        // Closed in both branches, so back from the next screen does not return to the discovery.
        finish();
    }

    private void showNoBridgeFoundAlert() {
        // Retry starts the discovery again. Cancel leaves the setup, or the account when no home
        // is saved.
        GUIHelper.showAlertDialog(this, getString(R.string.alert_title_error),
                getString(R.string.alert_message_bridge_not_discovered),
                getString(R.string.retry), (dialog, which) -> discoverBridges(),
                getString(R.string.cancel), (dialog, which) -> finishOrLogout());
    }

    /**
     * Only a bridge of the other kind is on the network: it is set up with its own app.
     */
    private void showOtherBridgeFoundAlert() {
        // OK opens the other app's Play Store page; the setup is not left then. Cancel leaves it
        // as above.
        GUIHelper.showAlertDialog(this, getString(R.string.err_title_wrong_app),
                getString(R.string.err_message_wrong_app),
                getString(R.string.err_action_ok_wrong_app),
                (dialog, which) -> GeneralHelper.navigateToGooglePlayStorePackage(this, OTHER_BRIDGE_APP_PACKAGE),
                getString(R.string.cancel), (dialog, which) -> finishOrLogout());
    }
}
