package com.dradalor.lutronconnect.manager;

import android.content.DialogInterface;
import android.content.Intent;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.AlertsMainActivity;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.communication.events.AlertCollectionChangedEvent;
import com.dradalor.lutronconnect.communication.events.AlertCountChangeEvent;
import com.dradalor.lutronconnect.communication.events.NewAlertEvent;
import com.dradalor.lutronconnect.communication.events.batterystatus.BatteryStatusDialogAlertEvent;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlertHelper;
import com.dradalor.lutronconnect.notifications.IAlertHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Maintains a list of {@link IAlertHelper}s for observation of the various sources of recognized alerts.
 * If any changes, the manager is responsible for posting events to present the newly changed alert.
 */
public final class AlertsManager {

    private static final String LOGGER_TAG;

    static {
        LOGGER_TAG = AlertsManager.class.getSimpleName();
    }

    public static AlertsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private int mNewAlerts;
    private int mTotalAlerts;
    private String mAlertMessage = "";
    private boolean mEnableDeviceStatusAlert;

    private AlertsManager() {
    }

    public void initialize() {
        mTotalAlerts = 0;
        mNewAlerts = 0;
        // Unregistering first makes initialize() safe to call more than once; registering the same
        // subscriber twice would otherwise fail or deliver each event twice.
        GeneralHelper.unregisterEventBus(this);
        GeneralHelper.registerEventBus(this);
        // Re-arms the one-shot device status alert, so the next non-empty battery message after
        // initialize() is shown.
        mEnableDeviceStatusAlert = true;
        initializeSystems();
        DeviceStatusAlertHelper.initFromDb();
    }

    public void reset() {
        mTotalAlerts = 0;
        mNewAlerts = 0;
        mEnableDeviceStatusAlert = true;
        GeneralHelper.unregisterEventBus(this);

        // Unsubscribe alerts from all systems
        for (final ProcessorSystem system : SystemManager.getInstance().getSystems()) {
            unSubscribeAlerts(system);
        }
    }

    // Initialize all currently available systems with the Alerts
    private void initializeSystems() {
        AppLog.d(LOGGER_TAG, "Initializing Systems");
        for (final ProcessorSystem system : SystemManager.getInstance().getSystems()) {
            // Only the default system gets a DeviceStatusAlertHelper, and only when it has no
            // alerts yet, so repeated initialization never adds a second helper.
            if (SystemManager.getInstance().isDefaultSystem(system)) {
                if (!system.hasAlerts()) {
                    final DeviceStatusAlertHelper alertHelper = new DeviceStatusAlertHelper();
                    system.addAlertHelper(alertHelper);

                    // Register for events
                    GeneralHelper.registerEventBus(alertHelper);
                }
            } else if (system.hasAlerts()) {
                // Non-default systems should not have alerts subscribed; unsubscribe any
                // that are left so they don't leak.
                unSubscribeAlerts(system);
            }
        }
    }

    /**
     * No thread mode is given, so this runs on the posting thread despite the method name.
     */
    @Subscribe
    public void onEventBackgroundThread(final BatteryStatusDialogAlertEvent batteryStatusAlertEvent) {
        // The device status alert is shown only for the first event after initialize() or reset();
        // later events are ignored.
        if (!StringUtils.isEmpty(batteryStatusAlertEvent.getMessage()) && mEnableDeviceStatusAlert) {
            AppLog.i(LOGGER_TAG, "Show Alert Dialog");
            // Messages accumulate with a newline each until presentNewAlertsDialog() posts and
            // clears them.
            mAlertMessage += batteryStatusAlertEvent.getMessage() + "\n";
            alertCategoryUpdateReceived();
        } else {
            AppLog.i(LOGGER_TAG, "Don't Show Alert Dialog");
        }
        // Cleared whether or not a dialog was shown, so an empty first message also suppresses
        // every later one until initialize() or reset().
        mEnableDeviceStatusAlert = false;
    }

    // Presents the Alert category alert message to the user. The user can dismiss it
    // or choose to view the alert details.
    private void alertCategoryUpdateReceived() {
        presentNewAlertsDialog();
    }

    // Posts the pending alert message as a sticky event and clears it.
    private void presentNewAlertsDialog() {
        AppLog.d("AlertsManager: ", "Posting new message: " + mAlertMessage);
        final Intent viewDetails = new Intent(ConnectApplication.getContext(), AlertsMainActivity.class);
        // The start comes from the application context, not an activity, so a new task flag is
        // required.
        viewDetails.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Posted sticky so a subscriber that registers later still receives the dialog event.
        EventBus.getDefault().postSticky(new NewAlertEvent(
                null, //Title
                mAlertMessage, //Message
                ConnectApplication.getContext().getString(R.string.ok_button), //Positive Button
                ConnectApplication.getContext().getString(R.string.view_details_button), //Negative Button
                null, //Positive Button listener
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Start the Alerts Main Activity and display the alerts
                        ConnectApplication.getContext().startActivity(viewDetails);
                    }
                }));
        // Cleared after posting so the next alert starts from an empty message.
        mAlertMessage = "";
    }

    // Event handler to listen to alert collection change events. Updates the counts
    // and posts the new alert counts.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final AlertCollectionChangedEvent alertChangeEvent) {
        // Counts change by deltas from the event, not absolute values; they stay correct only if
        // every change event is received after initialize() zeroes them.
        mTotalAlerts += alertChangeEvent.totalAlertsChange();
        mNewAlerts += alertChangeEvent.newAlertsChange();
        EventBus.getDefault().post(new AlertCountChangeEvent(mNewAlerts, mTotalAlerts));
    }

    // Returns the current alert count
    public int totalNumberOfAlerts() {
        return mTotalAlerts;
    }

    public int totalNumberOfNewAlerts() {
        return mNewAlerts;
    }

    // Unregister the event bus from the device status alert helper instances
    private void unRegisterDeviceStatusAlertHelper(final List<IAlertHelper> alerts) {
        for (final IAlertHelper alert : alerts) {
            // Only helpers tagged "DeviceStatus" were registered on the bus by
            // initializeSystems(); others are just cleared.
            if (alert.getTag().equals("DeviceStatus")) {
                GeneralHelper.unregisterEventBus(alert);
            }
        }
    }

    // Unsubscribe the alerts from this system: unregister them from the event bus and clear them
    private void unSubscribeAlerts(final ProcessorSystem system) {
        AppLog.i(LOGGER_TAG, "unSubscribe alerts");
        // Helpers are unregistered before clearAlerts() so they still receive no events once
        // removed from the system.
        unRegisterDeviceStatusAlertHelper(system.getAlerts());
        system.clearAlerts();
    }

    private static final class SingletonHolder {
        private static final AlertsManager INSTANCE = new AlertsManager();
    }
}
