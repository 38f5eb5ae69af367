package com.dradalor.lutronconnect.common.zonehelper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dradalor.leaplib.leapmodel.LeapZoneStatusModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.BatteryStatusUIHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateEvent;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.listener.SimpleSecurityUpdateListener;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlertHelper;

import java.lang.ref.WeakReference;

/**
 * This class sets up the security listener for each zone control helper.
 */

public abstract class SecurityZoneControlHelper implements ZoneControlHelper {
    /**
     * When false, initializeZoneMonitoring does not query the zone's level.
     */
    protected boolean mQuery = true;
    protected Context mContext;
    protected Zone mZone;
    protected View mView;
    TextView zoneLevelText;
    protected int mZoneLevelValue;
    TextView mTvLowBattery;
    private static final String TAG = SecurityZoneControlHelper.class.getSimpleName();

    /**
     * One static handler on the main looper, shared by all helpers, for posting UI work.
     */
    private static final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mShowZoneLevelText = true;
    private boolean mZoneTweakLocked = false;
    private boolean mZoneUsed = false;
    private ZoneSecurityUpdateListener mSecurityListener;

    @Override
    public void zoneUpdateReceived(LeapZoneStatusModel zoneStatusModel) {
        //default implementation does nothing. Implement this method to receive notification of zone status updates.
    }

    @Override
    public void setZoneTweakLocked(boolean zoneTweakLocked) {
        mZoneTweakLocked = zoneTweakLocked;
    }

    @Override
    public void configureUIForZone(Zone zone) {
        // The zone is stored before the listener is set up, because the listener copies mZone when
        // it is created.
        mZone = zone;
        setupSecurityListener();
        getBatteryStatus();
        setLowBatteryTextVisibility(mZone.getBatteryStatus());
    }


    /**
     * Registers a listener on the zone that reacts to lock status changes
     */
    protected void setupSecurityListener() {

        // A new listener is added on each call; the one added by the previous call is removed first.
        if (mSecurityListener != null && mSecurityListener.mMyZone != null) {
            mSecurityListener.mMyZone.removeSecurityUpdateListener(mSecurityListener);
        }
        ZoneSecurityUpdateListener securityListener = new ZoneSecurityUpdateListener(mView, null, this);
        mSecurityListener = securityListener;
        securityListener.setZoneTweakLocked(mZoneTweakLocked);
        if (mZone != null) {
            mZone.addSecurityUpdateListener(securityListener);
        }
    }

    /**
     * Query the model to see if the zone is currently locked
     *
     * @return True if locked, false otherwise
     */
    protected boolean isLocked() {
        return mZone != null && mZone.isLocked();
    }

    /**
     * Set zone level text after making sure we are on main thread
     *
     * @param resource The string to be set
     */
    protected void postZoneLevelTextUpdate(final int resource) {
        if (mContext != null) {
            postZoneLevelTextUpdate(mContext.getString(resource));
        }
    }

    /**
     * Set zone level text after making sure we are on main thread
     *
     * @param resource The string to be set
     */
    protected void postZoneLevelTextUpdate(final String resource) {
        if (zoneLevelText != null) {
            // The flag is read when the posted action runs, not when it is posted, so a hide
            // request made in the meantime wins.
            runOnUiThread(() -> {
                if (mShowZoneLevelText) {
                    zoneLevelText.setText(resource);
                    zoneLevelText.setEnabled(true);
                    zoneLevelText.setVisibility(View.VISIBLE);
                } else {
                    zoneLevelText.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Set the flag to either show or hide the zone level text box.
     *
     * @param showZoneText True to display the zone level text box, false to hide it.
     */
    public void setShowZoneLevelText(boolean showZoneText) {
        mShowZoneLevelText = showZoneText;

        if (!showZoneText) {
            // If we're no longer showing the zone text, hide it.
            postZoneLevelTextUpdate("");
        }
    }

    /**
     * Get whether the zone level text box should be shown.
     *
     * @return True to display the zone level text box, false to hide it.
     */
    protected boolean shouldShowZoneLevelText() {
        return !isLocked() && mShowZoneLevelText;
    }

    /**
     * Initialize zone monitoring if required
     */
    protected void initializeZoneMonitoring() {

        if (mZone != null && mQuery) {
            queryZoneLevel();
        }
    }

    /**
     * Marks whether the zone was used
     *
     * @param used boolean. true if used false if not
     */
    public void setWasZoneUsed(boolean used) {
        mZoneUsed = used;
    }

    /**
     * Runs the action on the main thread, posting it if called from another thread
     */
    public final void runOnUiThread(Runnable runnable) {
        // Posts the action when called off the main looper and runs it at once on it, so callers
        // on the main thread see the change straight away.
        if (Looper.myLooper() != mHandler.getLooper()) {
            mHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    public boolean wasZoneUsed() {
        return mZoneUsed;
    }

    protected void getBatteryStatus() {
        if (mZone != null) {
            AppLog.i(TAG, "Battery status is fetching for: UUID: " + mZone.getUUID() + " ,Integration ID: " + mZone.getIntegrationId());
            BatteryStatusUIHelper uiHelper = new BatteryStatusUIHelper();
            // The listener below uses the zone's integration id to pick the device; if the zone is
            // null it throws ObjectNotFoundException.
            uiHelper.getBatteryStatus(mBatteryStatusListener);
        }
    }

    /*
    Callback to receive the battery status updates
     */
    private final BatteryStatusUIHelper.BatteryStatusListener mBatteryStatusListener =
            new BatteryStatusUIHelper.BatteryStatusListener() {
                @Override
                public void onGetBatteryStatus(DeviceStatusUpdateEvent updateEvent) {
                    if (updateEvent != null) {
                        AppLog.i(TAG, "Got Battery status " + updateEvent.getStatus());
                        if (mZone != null) {
                            mZone.setBatteryStatus(updateEvent.getStatus());
                        }
                        setLowBatteryTextVisibility(updateEvent.getStatus());
                    }
                }

                @Override
                public int getDeviceIntegrationId() throws ObjectNotFoundException {
                    if (mZone != null) {
                        return mZone.getIntegrationId();
                    }
                    throw new ObjectNotFoundException("Zone is null");
                }
            };

    /**
     * Changes the view only on the main thread and ignores a missing label.
     */
    private void setLowBatteryTextVisibility(final DeviceStatusCommandConstants.DeviceStatus batteryStatus) {
        runOnUiThread(() -> {
            if (mTvLowBattery != null) {
                boolean isLowBattery = DeviceStatusAlertHelper.isLowBattery(batteryStatus);
                mTvLowBattery.setVisibility(isLowBattery ? View.VISIBLE : View.INVISIBLE);
            }
        });

    }

    /**
     * Listen for lock status updates for a particular zone
     */
    private static class ZoneSecurityUpdateListener extends SimpleSecurityUpdateListener {

        final WeakReference<SecurityZoneControlHelper> helperHolder;
        private final Zone mMyZone;

        /**
         * Holds the helper weakly; the listener removes itself once the helper is gone.
         *
         * @param view           The view to be used with this listener
         * @param secondaryMView The optional child mView
         */
        ZoneSecurityUpdateListener(View view, View secondaryMView, SecurityZoneControlHelper helper) {
            super(view, secondaryMView);
            // The zone is copied when the listener is created, so setting mZone later does not
            // change it.
            this.mMyZone = helper.mZone;
            // Held weakly so that this listener, registered on the zone, does not keep the helper
            // and its views alive.
            this.helperHolder = new WeakReference<>(helper);
        }

        @Override
        public void setIsLocked(final boolean isLocked) {
            super.setIsLocked(isLocked);
            if (mMyZone == null) {
                return;
            }

            SecurityZoneControlHelper helper = helperHolder.get();
            if (helper != null) {
                if (isLocked) {
                    helper.postZoneLevelTextUpdate(R.string.locked);
                } else if (helper.mZoneLevelValue != -1) {
                    helper.updateZoneLevel(helper.mZoneLevelValue);
                }
            } else {
                // Once the helper has been collected, the listener removes itself from the zone.
                mMyZone.removeSecurityUpdateListener(this);
            }
        }
    }
}
