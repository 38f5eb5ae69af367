/*
 * Asks for one device's battery status and delivers the matching reply to a listener.
 * getBatteryStatus stores the listener, subscribes to the event bus and sends a status query for
 * the listener's integration id. The response table arrives through the bus and is passed as a
 * Message to the handler. The handler looks up the listener's device and calls it back. reset
 * clears the listener and unsubscribes, and any table handled after that is ignored.
 */
package com.dradalor.lutronconnect.common;

import android.os.Message;

import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.communication.DeviceStatusCommunicator;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceBatteryResponseTable;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateEvent;

import org.greenrobot.eventbus.Subscribe;

public class BatteryStatusUIHelper {

    private static final String TAG = BatteryStatusUIHelper.class.getSimpleName();

    private BatteryStatusListener mBatteryStatusListener;

    public interface BatteryStatusListener {
        /**
         * Both callers catch this exception, log it and skip the query or the callback.
         */
        int getDeviceIntegrationId() throws ObjectNotFoundException;

        void onGetBatteryStatus(DeviceStatusUpdateEvent batteryStatus);
    }

    private final BatteryStatusHandler mBatteryStatusHandler = new BatteryStatusHandler(this);

    public void getBatteryStatus(BatteryStatusListener listener) {
        mBatteryStatusListener = listener;

        // Unregistering first keeps a repeated call from registering this object twice.
        GeneralHelper.unregisterEventBus(this);
        GeneralHelper.registerEventBus(this);

        if (mBatteryStatusListener != null) {
            try {
                DeviceStatusCommunicator.getInstance().queryDeviceStatus(mBatteryStatusListener
                        .getDeviceIntegrationId());
            } catch (ObjectNotFoundException e) {
                AppLog.e(e);
            }
        }
    }

    public void reset() {
        // With the listener null, any message still queued in the handler is dropped.
        mBatteryStatusListener = null;
        GeneralHelper.unregisterEventBus(this);
    }

    @Subscribe
    public void onEventBackgroundThread(DeviceBatteryResponseTable updateTable) {
        // Message.obtain takes a Message from Android's shared pool, and the handler receives the
        // table through obj.
        Message msg = Message.obtain();
        msg.obj = updateTable;

        mBatteryStatusHandler.sendMessage(msg);
    }

    private static class BatteryStatusHandler extends DradalorHandler<BatteryStatusUIHelper> {

        public BatteryStatusHandler(BatteryStatusUIHelper target) {
            super(target);
        }

        @Override
        public void handleMsg(Message msg) {
            if (msg.obj instanceof DeviceBatteryResponseTable &&
                    getTarget().mBatteryStatusListener != null) {
                DeviceBatteryResponseTable updateTable = (DeviceBatteryResponseTable) msg.obj;

                try {
                    // The id is read again when the message is handled, so the table is filtered
                    // for whichever listener is current at that point. A null entry means the
                    // table has no status for that device, and nothing is called.
                    DeviceStatusUpdateEvent updateEvent = updateTable.get(
                            getTarget().mBatteryStatusListener.getDeviceIntegrationId());

                    if (updateEvent != null) {
                        AppLog.d(TAG, "Received battery status is -> " + updateEvent.toString());
                        getTarget().mBatteryStatusListener.onGetBatteryStatus(updateEvent);
                    }
                } catch (ObjectNotFoundException e) {
                    AppLog.e(e);
                }
            }

        }
    }
}
