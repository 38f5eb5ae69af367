package com.dradalor.lutronconnect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryData;
import com.dradalor.lutronconnect.communication.discovery.BridgeDiscoveryListener;
import com.dradalor.lutronconnect.communication.discovery.BridgeFirmwareCompatibilityStatus;
import com.dradalor.lutronconnect.manager.compatibility.BridgeCompatibilityChecker;

import java.util.List;

public class FirmwareUpgradeActivity extends BaseDiscoveryActivity {

    private static final String TAG = "FirmwareUpgradeActivity";
    //delay after the updated bridge reports compatible firmware before connecting to it
    private static final int AFTER_UPDATE_DELAY = 20 * 1000;

    private BridgeDiscoveryData mBridgeDiscoveryData;
    //MAC address of the selected bridge, used to find it among discovered bridges
    private String mMacAddress;
    //true once the bridge has reported a pending firmware update
    private boolean mUpdating = false;
    //posts the delayed connect
    private Handler mDelayHandler = null;
    //closure after delay
    private Runnable mDelayRunnable = null;

    private TextView mUpdateMessage;

    @Override
    protected void onCreateOverridden(Bundle savedInstanceState) {
        // The listener has to be set before the base setup, which can start discovery.
        setListener(mBridgeDiscoveryListener);
        super.onCreateOverridden(savedInstanceState);

        mUpdateMessage = findViewById(R.id.tv_initial_discovery_status);

        Intent intent = getIntent();
        if (intent != null) {
            mBridgeDiscoveryData = intent.getParcelableExtra("selected_bridge");
        }
        // Without a selected bridge there is nothing to track, so the screen closes.
        if (mBridgeDiscoveryData == null) {
            finish();
            return;
        }

        //sets mMacAddress, as thats what we'll be looking for.
        mMacAddress = mBridgeDiscoveryData.getMacAddress();
        //check this bridge and see where it is in the firmware update process.
        checkFirmwareStatus(mBridgeDiscoveryData);
    }

    private void checkFirmwareStatus(BridgeDiscoveryData bridgeData) {
        BridgeFirmwareCompatibilityStatus compatibility = BridgeCompatibilityChecker.getBridgeFirmwareCompatibilityStatus(bridgeData);
        switch (compatibility) {
            case COMPATIBLE:
                // Compatible after a pending state means the update just finished; the connect is
                // delayed and not done at once. A delay already queued is cancelled first, so
                // repeat reports restart the 20 s wait rather than connect twice.
                if (mUpdating) {
                    //this is expected when the bridge is done updating and is now at the last version
                    mUpdateMessage.setText(R.string.firmware_updating_status);
                    if (mDelayHandler != null) {
                        mDelayHandler.removeCallbacks(mDelayRunnable);
                        mDelayHandler = null;
                    }
                    mDelayHandler = new Handler();
                    mDelayHandler.postDelayed(getDelayRunnable(), AFTER_UPDATE_DELAY);
                } else {
                    //Go connect to the bridge
                    connectBridge();
                }
                break;

            case PENDING:
                //update in progress; keep discovering until the bridge reports compatible
                mUpdating = true;
                // Discovery goes on, and each new report for this MAC comes back here.
                discoverBridges();
                mUpdateMessage.setText(R.string.firmware_updating_status);
                break;

            case INCOMPATIBLE:
                //bridge not able to update.
                hideProgressDiscovery();
                stopDiscovery();
                showFirmwareFailedAlert();
                break;

            default:
                AppLog.e(TAG, "Default : Not handling this value - " + compatibility.name());
                break;
        }
    }

    private final BridgeDiscoveryListener mBridgeDiscoveryListener = new BridgeDiscoveryListener() {
        @Override
        public void onDiscoveredBridges(final List<BridgeDiscoveryData> bridgeList) {
            FirmwareUpgradeActivity.this.runOnUiThread(() -> {
                // Only the bridge with the selected MAC address is checked; other bridges in the
                // list are skipped.
                for (int index = 0; index < bridgeList.size(); index++) {
                    if (bridgeList.get(index).getMacAddress().equals(mMacAddress)) {
                        checkFirmwareStatus(bridgeList.get(index));
                        break;
                    }
                }
            });
        }

        @Override
        public void onFailed() {
            FirmwareUpgradeActivity.this.runOnUiThread(() -> {
                stopDiscovery();
                showFirmwareFailedAlert();
            });
        }

        @Override
        public void onCasetaBridgeDiscovered() {
            FirmwareUpgradeActivity.this.runOnUiThread(() -> {
                stopDiscovery();
                showFirmwareFailedAlert();
            });
        }

    };

    /**
     * Discovery stops before leaving so no later callback re-enters checkFirmwareStatus. The
     * bridge data passed on is the one from the intent, not the latest discovery report.
     */
    private void connectBridge() {
        stopDiscovery();
        Intent intent = new Intent(this, ConnectBridgeActivity.class);
        intent.putExtra("extra_add_home", mIsFromAddHome);
        intent.putExtra("selected_bridge", mBridgeDiscoveryData);
        startActivity(intent);
        finish();
    }

    private Runnable getDelayRunnable() {
        // One runnable is reused, so removeCallbacks can cancel the one that was posted.
        if (mDelayRunnable == null) {
            mDelayRunnable = () -> {
                stopDiscovery();
                connectBridge();
            };
        }
        return mDelayRunnable;
    }

    private void showFirmwareFailedAlert() {
        GUIHelper.showAlertDialog(this, getString(R.string.alert_title_error), getString(R.string.firmware_install_failed), getString(R.string.retry), (dialog, which) -> {
            // Retry restarts discovery; the pending/compatible state in mUpdating is kept.
            discoverBridges();
        }, getString(R.string.close), (dialog, which) -> {
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops discovery so callbacks do not run against a destroyed activity. A delayed connect
        // already posted is cancelled here.
        stopDiscovery();
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacks(mDelayRunnable);
            mDelayHandler = null;
        }
    }

    @Override
    protected void updateTheme() {

    }
}
