/*
 * Keeps an in-memory map of low-status device alerts and mirrors each change through the alert
 * entity's insert, update and delete calls. It posts count deltas on the EventBus as
 * AlertCollectionChangedEvent. Status arrives in cycles of event-bus messages. A header event
 * starts counting newly received alerts and clears the set of seen keys. Update tables then add,
 * refresh or drop alerts through monitoringUpdate. A terminate event posts the dialog text (for a
 * SYSTEM terminate only), resets the per-cycle counters and deletes alerts whose keys were not
 * reported in that cycle. initFromDb feeds stored alerts into the default system's helper found
 * under TAG.
 */
package com.dradalor.lutronconnect.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DbHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.communication.events.AlertCollectionChangedEvent;
import com.dradalor.lutronconnect.communication.events.batterystatus.BatteryStatusDialogAlertEvent;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusHeaderUpdateEvent;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateEvent;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateTable;
import com.dradalor.lutronconnect.communication.events.batterystatus.TerminateHeaderEnum;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.model.IBatteryPowered;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.greendao.DaoException;

/**
 * That stores and retrieves alerts from device status alerts.
 */
public class DeviceStatusAlertHelper implements IAlertHelper {
    private static final String LOGGER_TAG = DeviceStatusAlertHelper.class.getSimpleName();
    /**
     * Key under which ProcessorSystem looks this helper up in initFromDb; also returned by getTag.
     */
    public final static String TAG = "DeviceStatus";

    /**
     * Orders new alerts before read ones; ties return 0, so the stable Collections.sort keeps map
     * iteration order within each group, e.g. [read, new, read] becomes [new, read, read].
     * getNewAlerts relies on this order to stop at the first read alert.
     */
    private static final Comparator<DeviceStatusAlert> ALERT_COMPARATOR = new Comparator<DeviceStatusAlert>() {
        @Override
        public int compare(DeviceStatusAlert deviceStatusAlert, DeviceStatusAlert t1) {
            if (deviceStatusAlert.isNew() == t1.isNew()) {
                return 0;
            }
            if (!deviceStatusAlert.isNew()) {
                return 1;
            }
            return -1;
        }
    };
    /**
     * Alert categories by position for getCategory, getViewForItem and getCategoryType, and one
     * counter each in mNewReceivedAlerts; with only LOW added, getNumberOfCategories returns 1.
     */
    private final static List<DeviceStatusCommandConstants.DeviceStatus> mAlertTypes = new ArrayList<>();

    static {
        mAlertTypes.add(DeviceStatusCommandConstants.DeviceStatus.LOW);
    }

    /**
     * Current alerts, keyed by the update-table key in monitoringUpdate and by getUniqueDeviceId
     * in addAlert; verifySavedAlerts compares these keys with mReceivedSerialKeys, so an alert
     * survives a cycle only if its key appears in an update table.
     */
    private final Map<String, DeviceStatusAlert> mDeviceStatusAlerts;
    /**
     * Keys seen since the last header event; duplicates can accumulate within a cycle, which does
     * not affect the contains check in getInEqualSerialNumbers.
     */
    private final List<String> mReceivedSerialKeys = new ArrayList<>();
    /**
     * Snapshot of alert keys taken at a header event; each key is removed once its device reports,
     * and the list is cleared at every terminate.
     */
    private List<String> mDevicesToAskAgain;
    /**
     * Per-type count of alerts created or re-raised while mCountNewAlertsFlag is set; turned into
     * the dialog text at a SYSTEM terminate and reset afterwards.
     */
    private Map<DeviceStatusCommandConstants.DeviceStatus, Integer> mNewReceivedAlerts;

    /**
     * Counts updates that resolved to a battery-powered device in the current cycle; logged and
     * reset at terminate.
     */
    private int mUpdatesReceived = 0;
    /**
     * Running count returned by getNumberOfNewAlerts; changed only by collectionChanged deltas,
     * never recomputed from the map.
     */
    private int mNewAlerts = 0;

    /**
     * True from a header event until a SYSTEM terminate, so only updates inside a reporting cycle
     * feed the dialog counters.
     */
    private boolean mCountNewAlertsFlag = false;

    public DeviceStatusAlertHelper() {
        mDeviceStatusAlerts = new HashMap<>();
        mDevicesToAskAgain = new ArrayList<>();
        initNewAlertsReceived();
    }

    /**
     * Every type in mAlertTypes needs a zero entry, because recordNewReceivedAlert and
     * getDialogMessage unbox map.get without a null check.
     */
    private void initNewAlertsReceived() {
        mNewReceivedAlerts = new HashMap<>();
        for (DeviceStatusCommandConstants.DeviceStatus status : mAlertTypes) {
            mNewReceivedAlerts.put(status, 0);
        }
    }

    /**
     * Applies received device status updates: removes alerts whose device no longer has a bad status,
     * refreshes existing alerts with newer reports and adds alerts for newly reported bad statuses.
     */
    public void monitoringUpdate(DeviceStatusUpdateTable updates) {
        // Deltas accumulate over the whole table, and one AlertCollectionChangedEvent is posted at
        // the end, only if something changed.
        boolean alertsUpdated = false;
        // amount to change the number of new alerts
        int newAlertsChange = 0;

        // amount to change the number of total alerts
        int totalAlertsChange = 0;


        for (String str : updates.keySet()) {
            // The key is recorded before the device lookup, so an update for an unresolved or
            // non-battery device still keeps its alert from being purged by verifySavedAlerts.
            mReceivedSerialKeys.add(str);

            DeviceStatusUpdateEvent event = updates.get(str);
            AppLog.d("Monitoring Update", event.toString());

            // Null when the integration id does not resolve or the object is not battery powered;
            // such updates are skipped.
            IBatteryPowered device = getBatteryPoweredDevice(event);


            if (device != null) {

                device.setBatteryStatus(event.getStatus());

                mUpdatesReceived++;

                mDevicesToAskAgain.remove(str);

                // Existing alert: a good status deletes it, and a strictly newer report refreshes
                // it. A bad status with an equal or older timestamp leaves it unchanged. With no
                // alert, only a bad status creates one.
                if (mDeviceStatusAlerts.containsKey(str)) {
                    // determine if can remove it from the list of Alerts
                    DeviceStatusAlert tempAlert = mDeviceStatusAlerts.get(str);
                    if (!isABadStatus(event.getStatus())) {
                        AppLog.i(LOGGER_TAG, "Not a bad status");
                        if (remove(tempAlert)) {
                            AppLog.i(LOGGER_TAG, "after delete alert from db");
                            mDeviceStatusAlerts.remove(str);
                            AppLog.i(LOGGER_TAG, "after delete alert from mDeviceStatusAlerts list");
                            totalAlertsChange--;
                            AppLog.i(LOGGER_TAG, "Removed alert");
                            // Only new alerts are part of mNewAlerts, so the new count drops only
                            // for them.
                            if (tempAlert.isNew()) {
                                AppLog.i(LOGGER_TAG, "within if isNew() " + tempAlert.isNew());
                                newAlertsChange--;
                            }
                            AppLog.i(LOGGER_TAG, "after if isNew() " + newAlertsChange);
                            AppLog.i(LOGGER_TAG, "in remove() done. " + true);
                            alertsUpdated = true;
                        }
                        AppLog.i(LOGGER_TAG, "completed steps");
                    }
                    // determine if update the time and status of this Alert
                    else if (event.getStatusTimeStamp().isAfter(tempAlert.getReportedTime())) {
                        AppLog.d(LOGGER_TAG, "Updating Time of Alert");
                        tempAlert.setReportedTime(event.getStatusTimeStamp());
                        tempAlert.setDeviceStatus(event.getStatus());
                        // A read alert that is reported again becomes new and adds 1 to the new
                        // count; an already-new alert keeps the count unchanged.
                        if (!tempAlert.isNew()) {
                            tempAlert.setIsNew(true);
                            newAlertsChange++;
                        }
                        update(tempAlert);
                        recordNewReceivedAlert(event.getStatus());
                        alertsUpdated = true;
                    }
                }
                // Need to add a new Alert
                else if (isABadStatus(event.getStatus())) {
                    // Area, device name and category are copied at creation; later refreshes
                    // change only time and status.
                    final DeviceStatusAlert newAlert = new DeviceStatusAlert(event.getDeviceUniqueId(), event.getStatus(),
                            device.getAreaName(), device.getDeviceName(), device.typeOfCategoryAsString(),
                            event.getStatusTimeStamp());
                    newAlert.setIsNew(true);
                    // Map and counters change only when the insert succeeds, so a failed insert is
                    // tried again the next time that device reports a bad status.
                    if (insert(newAlert)) {
                        AppLog.i(LOGGER_TAG, "Adding new Alert");
                        mDeviceStatusAlerts.put(str, newAlert);
                        device.setObjectId(event.getDeviceUniqueId());
                        totalAlertsChange++;
                        newAlertsChange++;
                        recordNewReceivedAlert(event.getStatus());
                        alertsUpdated = true;

                    } else {
                        AppLog.i(LOGGER_TAG, "Inserting new alert failed");
                    }
                }
            }
        }

        // Example: one new alert cleared and one fresh LOW added gives deltas (0, 0), yet the
        // event is still posted because alertsUpdated is true.
        if (alertsUpdated) {
            collectionChanged(newAlertsChange, totalAlertsChange);
        }
    }

    private IBatteryPowered getBatteryPoweredDevice(final DeviceStatusUpdateEvent bsu) {
        DradalorDomainObject controller = null;
        try {
            // A lookup failure is logged and leaves controller null, so the method returns null.
            controller = ProjectManager.getDomainObjectFromIntegrationID(bsu.getIntegrationId());
        } catch (ObjectNotFoundException e) {
            AppLog.e(e);
        }

        if (controller instanceof IBatteryPowered) {
            return (IBatteryPowered) controller;
        }

        return null;
    }

    /**
     * Only LOW counts as bad, matching isLowBattery(status).
     */
    private boolean isABadStatus(DeviceStatusCommandConstants.DeviceStatus tempValue) {
        return (tempValue == DeviceStatusCommandConstants.DeviceStatus.LOW);
    }


    /**
     * Outside a header-to-terminate cycle nothing is counted; called only with bad statuses, whose
     * entry initNewAlertsReceived has created.
     */
    private void recordNewReceivedAlert(DeviceStatusCommandConstants.DeviceStatus tempValue) {
        if (mCountNewAlertsFlag) {
            mNewReceivedAlerts.put(tempValue, mNewReceivedAlerts.get(tempValue) + 1);
        }
    }

    private boolean insert(DeviceStatusAlert tempBatteryAlert) {
        return tempBatteryAlert.insert();
    }

    /**
     * Errors from delete and refresh are logged, not thrown, and the method returns true
     * regardless, so monitoringUpdate always drops the alert from the map.
     */
    private boolean remove(DeviceStatusAlert tempBatteryAlert) {
        try {
            tempBatteryAlert.delete();
            AppLog.i(LOGGER_TAG, "deleted ");
        } catch (Exception e) {
            AppLog.e(LOGGER_TAG, "delete alert exception " + e.getMessage());
        }
        try {
            tempBatteryAlert.refresh();
            AppLog.i(LOGGER_TAG, "refreshed ");
        } catch (DaoException e) {
            AppLog.e(LOGGER_TAG, "alert entity Already detached after remove");
        } catch (Exception e) {
            AppLog.e(LOGGER_TAG, "refresh alert exception " + e.getMessage());
        }
        return true;
    }

    private boolean update(DeviceStatusAlert tempBatteryAlert) {
        return tempBatteryAlert.update();
    }

    /**
     * Only the new count is stored here; the total is read from the map size in getTotalAlerts.
     */
    private void collectionChanged(int newAlertsChange, int totalAlertsChange) {
        mNewAlerts += newAlertsChange;
        EventBus.getDefault().post(new AlertCollectionChangedEvent(newAlertsChange, totalAlertsChange));
    }

    @Override
    public List<DeviceStatusAlert> getSortedAlerts() {
        // Returns a copy, so callers cannot change the map through it.
        ArrayList<DeviceStatusAlert> alerts = new ArrayList<>(mDeviceStatusAlerts.values());
        Collections.sort(alerts, ALERT_COMPARATOR);
        return alerts;
    }

    @Override
    public List<DeviceStatusAlert> getUnsortedAlerts() {
        return new ArrayList<>(mDeviceStatusAlerts.values());
    }

    @Override
    public List<? extends AlertBase> getNewAlerts() {
        List<DeviceStatusAlert> newAlerts = new ArrayList<>();
        // The list is sorted new-first, so the loop stops at the first read alert.
        for (DeviceStatusAlert temp : getSortedAlerts()) {
            if (temp.isNew()) {
                newAlerts.add(temp);
            } else {
                break;
            }
        }
        return newAlerts;
    }

    @Override
    public int getNumberOfNewAlerts() {
        return mNewAlerts;
    }

    @Override
    public int getTotalAlerts() {
        return mDeviceStatusAlerts.size();
    }

    /**
     * Builds one line per alert type with a nonzero count, joined by newlines; LOW uses the plural
     * resource with the count as both quantity and format argument, e.g. 3 selects the plural form
     * for 3. Returns an empty string when nothing was counted.
     */
    private String getDialogMessage() {
        StringBuilder builder = new StringBuilder();

        for (DeviceStatusCommandConstants.DeviceStatus key : mAlertTypes) {
            int value = mNewReceivedAlerts.get(key);
            if (mNewReceivedAlerts.get(key) > 0) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }

                switch (key) {
                    case LOW:
                        builder.append(ConnectApplication.getContext().getApplicationContext().getResources().getQuantityString(R.plurals.low_battery_dialog_message, value, value));
                        break;
                }
            }
        }

        return builder.toString();
    }

    /**
     * Method to load previously saved DeviceStatus  in system
     */

    public static void initFromDb() {
        // Each stored alert fetches the default system again; if it is not loaded, the failure is
        // logged and that alert is skipped.
        List<DeviceStatusAlert> rs = DeviceStatusAlert.loadAll();

        if (!GeneralHelper.isCollectionNullOrEmpty(rs)) {

            for (DeviceStatusAlert alert : rs) {
                try {
                    ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();

                    IAlertHelper helper = system.getAlertHelperFromTag(TAG);

                    if (helper != null) {
                        // addAlert posts one AlertCollectionChangedEvent per loaded alert.
                        helper.addAlert(alert);
                    } else {
                        AppLog.d(LOGGER_TAG, "initFromDb - Alert is null for system: " + system.getMacAddress());
                    }
                } catch (SystemNotLoadedException e) {
                    AppLog.e(LOGGER_TAG, "initFromDb - default system not found");
                }
            }
        }
    }

    @Override
    public void addAlert(AlertBase alert) {
        // Other AlertBase types are ignored. A new alert posts deltas (1, 1), a read alert (0, 1).
        if (alert instanceof DeviceStatusAlert) {
            DeviceStatusAlert temp = (DeviceStatusAlert) alert;
            mDeviceStatusAlerts.put(temp.getUniqueDeviceId(), temp);
            collectionChanged(temp.isNew() ? 1 : 0, 1);
        }
    }

    @Override
    public int getNumberOfCategories() {
        return mAlertTypes.size();
    }

    @Override
    public Object getCategory(int position) {
        // Returns a sorted List<DeviceStatusAlert> for that category's status.
        return getSortedAlertsForDeviceStatus(mAlertTypes.get(position));
    }

    @Override
    public View getViewForItem(int position, Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call, so added alert lines never carry over between
        // calls.
        View layout_item = inflater.inflate(R.layout.layout_alert_item, null);
        DeviceStatusCommandConstants.DeviceStatus alertType = mAlertTypes.get(position);


        TextView alertHeader = (TextView) layout_item.findViewById(R.id.alert_type_header);
        alertHeader.setText(alertType.toString());

        ImageView icon = (ImageView) layout_item.findViewById(R.id.alert_icon);
        icon.setImageResource(alertType.getIconId());

        ViewGroup container = (ViewGroup) layout_item.findViewById(R.id.individual_alerts_container);

        View subtext = layout_item.findViewById(R.id.no_alerts_subtext);

        ImageView arrow = (ImageView) layout_item.findViewById(R.id.detail_disclosure);

        List<DeviceStatusAlert> alerts = getSortedAlertsForDeviceStatus(alertType);

        if (!alerts.isEmpty()) {
            subtext.setVisibility(View.GONE);

            for (AlertBase alertBase : alerts) {
                TextView alertText = new TextView(context);
                alertText.setText(alertBase.getDisplayText());
                // New alerts are drawn in red, read ones in grey.
                alertText.setTextColor((alertBase.isNew()) ? 0xFFFF0000 : 0xFF888888);

                container.addView(alertText);
            }

            subtext.setVisibility(View.GONE);
            container.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
            layout_item.setEnabled(true);
        } else {
            container.setVisibility(View.GONE);
            subtext.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.GONE);
            container.removeAllViews();
            layout_item.setEnabled(false);
        }

        return layout_item;
    }

    @Override
    public DeviceStatusCommandConstants.DeviceStatus getCategoryType(int position) {
        return mAlertTypes.get(position);
    }

    /**
     * Receives a table of device status updates and applies them to the alerts.
     */

    @Subscribe
    public void onEventBackgroundThread(DeviceStatusUpdateTable bs) {
        monitoringUpdate(bs);
    }

    @Subscribe
    public void onEventBackgroundThread(DeviceStatusHeaderUpdateEvent sue) {
        // Starts a cycle: new-alert counting is turned on and received keys are cleared, so the
        // terminate check sees only keys reported after this header.
        mCountNewAlertsFlag = true;
        // remember the devices of the currently known alerts
        if (mDevicesToAskAgain.isEmpty()) {
            mDevicesToAskAgain.addAll(mDeviceStatusAlerts.keySet());
        }
        mReceivedSerialKeys.clear();

        AppLog.d(LOGGER_TAG, "Number of updates expected: " + sue.getNumberOfUpdates());
    }

    @Subscribe
    public void onEventBackgroundThread(TerminateHeaderEnum tev) {
        AppLog.d(LOGGER_TAG, "Number of updates received: " + mUpdatesReceived);

        // Any other terminate type still resets the counters and runs verifySavedAlerts, but
        // leaves counting on and posts no dialog.
        if (tev == TerminateHeaderEnum.SYSTEM) {
            mCountNewAlertsFlag = false;
            // Posted even when the message is empty.
            notifyNewAlerts();
        }

        // reset counters for next time
        initNewAlertsReceived();
        mDevicesToAskAgain.clear();

        mUpdatesReceived = 0;

        // Example: alerts A and B exist and the cycle reports only A, so B is deleted with deltas
        // (-1 if B was new, -1).
        verifySavedAlerts();
    }

    private void notifyNewAlerts() {
        String message = getDialogMessage();

        EventBus.getDefault().post(new BatteryStatusDialogAlertEvent(message));
    }

    /**
     * Filters the map by status and sorts it new-first with ALERT_COMPARATOR.
     */
    private List<DeviceStatusAlert> getSortedAlertsForDeviceStatus(DeviceStatusCommandConstants.DeviceStatus alertType) {
        List<DeviceStatusAlert> returnAlerts = new ArrayList<>();

        for (DeviceStatusAlert temp : mDeviceStatusAlerts.values()) {
            if (temp.getDeviceStatus() == alertType) {
                returnAlerts.add(temp);
            }
        }

        Collections.sort(returnAlerts, ALERT_COMPARATOR);

        return returnAlerts;
    }

    @Subscribe
    public void onEventBackgroundThread(List<DeviceStatusAlert> readAlerts) {
        // The subscription is on List, so the first element is checked to accept only lists of
        // these alerts.
        if (!GeneralHelper.isCollectionNullOrEmpty(readAlerts) && (readAlerts.get(0) instanceof DeviceStatusAlert)) {
            AppLog.d(LOGGER_TAG, "Read Status of alerts need to be update for: " + readAlerts.size());

            DbHelper.getInstance().getWritableDatabase();
            ContentValues cv;

            for (DeviceStatusAlert temp : readAlerts) {
                cv = new ContentValues();
                cv.put("is_new_alert", temp.isNew());
                // Each entity's update persists its read flag; the loop stops at the first
                // failure, so later alerts in the list are not written.
                if (!update(temp)) {
                    AppLog.e(LOGGER_TAG + " Error in updating status of alert");
                    break;
                }
            }

        }
    }

    public static boolean isLowBattery(final IBatteryPowered batteryDevice) {
        // A null device, or one with a null status, is not low.
        return batteryDevice != null && isLowBattery(batteryDevice.getBatteryStatus());
    }

    public static boolean isLowBattery(DeviceStatusCommandConstants.DeviceStatus status) {
        return status != null && status == DeviceStatusCommandConstants.DeviceStatus.LOW;
    }

    /**
     * Removes saved alerts for devices that were not reported in the last update cycle.
     */

    private synchronized void verifySavedAlerts() {
        List<String> inEqualList = getInEqualSerialNumbers();
        if (!inEqualList.isEmpty()) {
            int newAlertsChange = 0;
            for (String key : inEqualList) {
                if (mDeviceStatusAlerts.get(key).isNew()) {
                    newAlertsChange--;
                }
            }
            removeAlerts(inEqualList);
            removeAlertsFromCache(inEqualList);
            collectionChanged(newAlertsChange, -inEqualList.size());
        }
    }

    /**
     * Returns keys of current alerts that no update table reported since the last header event.
     */
    private List<String> getInEqualSerialNumbers() {
        List<String> inequality = new ArrayList<>();
        for (Map.Entry<String, DeviceStatusAlert> entry : mDeviceStatusAlerts.entrySet()) {
            String key = entry.getKey();
            if (!mReceivedSerialKeys.contains(key)) {
                inequality.add(key);
            }
        }

        return inequality;
    }

    private void removeAlerts(final List<String> invalidEntries) {
        // The cast holds because getInEqualSerialNumbers builds an ArrayList.
        DeviceStatusAlert.deleteByKey((ArrayList<String>) invalidEntries);
    }

    /**
     * Runs after the database delete, so the cache and the store drop the same keys.
     */
    private void removeAlertsFromCache(final List<String> invalidEntries) {
        for (String serialSet : invalidEntries) {
            mDeviceStatusAlerts.remove(serialSet);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
