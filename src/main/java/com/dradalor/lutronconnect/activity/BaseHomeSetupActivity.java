package com.dradalor.lutronconnect.activity;

import android.content.Intent;

import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;
import com.dradalor.lutronconnect.communication.discovery.BridgeFirmwareCompatibilityStatus;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.compatibility.BridgeCompatibilityChecker;

/**
 * Base of the screens that add a home: going on with a bridge found by discovery, and leaving
 * the setup.
 */
public abstract class BaseHomeSetupActivity extends BaseConnectedActivity {

    /**
     * The next screens read these keys. InitialDiscoveryActivity also writes "extra_add_home" as a
     * literal, so the string must stay the same in both places.
     */
    private static final String EXTRA_SELECTED_BRIDGE = "selected_bridge";
    private static final String EXTRA_ADD_HOME = "extra_add_home";

    /**
     * Goes on with the chosen bridge: to the pairing screen, or first to the firmware update
     * screen while the bridge is still updating. A bridge that cannot be updated goes to the
     * firmware screen too, which tells the user.
     */
    protected void handleDiscoveredBridge(final BridgeDiscoveryData bridge) {
        final BridgeFirmwareCompatibilityStatus compatibility =
                BridgeCompatibilityChecker.getBridgeFirmwareCompatibilityStatus(bridge);
        // Every status other than COMPATIBLE goes to the firmware screen, including a bridge that
        // cannot be updated.
        final Intent intent = new Intent(this, compatibility == BridgeFirmwareCompatibilityStatus.COMPATIBLE
                ? ConnectBridgeActivity.class : FirmwareUpgradeActivity.class);
        intent.putExtra(EXTRA_SELECTED_BRIDGE, bridge);
        intent.putExtra(EXTRA_ADD_HOME, isFromAddHome());
        startActivity(intent);
    }

    /**
     * @return true when the setup was started to add one more home
     */
    protected boolean isFromAddHome() {
        // False when the extra is missing or there is no intent.
        return getIntent() != null && getIntent().getBooleanExtra(EXTRA_ADD_HOME, false);
    }

    /**
     * Leaves the setup: back to the screen below when a home is saved already, otherwise out of
     * the account (or temporary access) to the landing screen.
     */
    protected void finishOrLogout() {
        // With no home saved, closing this screen is not enough. The account or temporary access
        // is left as well.
        if (SystemManager.getInstance().getSystemCount() > 0) {
            finish();
        } else {
            GeneralHelper.handleExitDemoOrSignOut(this, false);
        }
    }
}
