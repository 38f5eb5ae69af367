/*
 * Sends a keypad button press or release for one device and button, then blocks until the Telnet
 * connection reports the same action back. A receiver registered with TelnetManager watches press
 * and release callbacks. It releases a semaphore only when the action type, device id and button
 * number all match the request. The receiver is added before the command goes out and removed in a
 * finally block, so it is gone after the call whether the wait ends normally, by interruption or
 * by an exception.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.lutronconnect.common.ActionType;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.control.strategy.QSKeypadControlStrategy;
import com.dradalor.lutronconnect.listener.DeviceActionUpdateReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.NotImplementedException;

public class ButtonActionCallable implements TimedCallable<Void> {

    private final int mDeviceId;
    private final int mButtonNumber;
    private final ActionType mActionType;

    /**
     * Starts with zero permits, so acquire blocks until a matching callback releases one.
     */
    private final Semaphore mSemaphore;

    private static final String TAG = ButtonActionCallable.class.getSimpleName();

    public ButtonActionCallable(int deviceIntegrationId, int buttonNumber, ActionType actionType) {
        mDeviceId = deviceIntegrationId;
        mButtonNumber = buttonNumber;
        mActionType = actionType;
        mSemaphore = new Semaphore(0);
    }

    @Override
    public Void call() throws Exception {
        DeviceActionUpdateReceiver deviceActionUpdateReceiver = new DeviceActionUpdateReceiver() {
            @Override
            public void onPress(int deviceId, int buttonNumber) {
                // A press callback counts only for a PRESS request and only for the exact device
                // and button, e.g. a request for device 5 button 2 ignores a press of device 5
                // button 3.
                if (mActionType == ActionType.PRESS && deviceId == mDeviceId &&
                        buttonNumber == mButtonNumber) {
                    AppLog.d(TAG, "Received button press for "
                            + deviceId + ", " + buttonNumber);
                    mSemaphore.release();
                }
            }

            @Override
            public void onRelease(int deviceId, int buttonNumber) {
                if (mActionType == ActionType.RELEASE && deviceId == mDeviceId &&
                        buttonNumber == mButtonNumber) {
                    AppLog.d(TAG, "Received button release for "
                            + deviceId + ", " + buttonNumber);
                    mSemaphore.release();
                }
            }
        };

        AppLog.d(TAG, "Activating the scene now!");
        // Registering before the command is sent means a quick reply cannot arrive while no one is
        // listening.
        TelnetManager.getInstance().addDeviceActionUpdateReceiver(deviceActionUpdateReceiver);
        try {
            switch (mActionType) {
                case PRESS:
                    AppLog.d(TAG, "Detected press action. Sending press action number(3) ");
                    QSKeypadControlStrategy.getInstance().buttonPress(mDeviceId, mButtonNumber);
                    //we must rely on the Telnet callback. The receiver above will release mSemaphore.
                    mSemaphore.acquire();
                    break;
                case RELEASE:
                    AppLog.d(TAG, "Detected release action. Sending release action number(4) ");
                    QSKeypadControlStrategy.getInstance().buttonRelease(mDeviceId, mButtonNumber);
                    //we must rely on the Telnet callback. The receiver above will release mSemaphore.
                    mSemaphore.acquire();
                    break;
                default:
                    // Any other action type fails here, after registration, so the finally block
                    // still removes the receiver.
                    throw new NotImplementedException("Not implemented for provided action type=" + mActionType);
            }
        } finally {
            TelnetManager.getInstance().removeDeviceActionUpdateReceiver(
                    deviceActionUpdateReceiver);
        }
        return null;
    }

    @Override
    public void setParams(List list) {

    }

    @Override
    public int getTimeout() {
        // Five seconds is the limit this task reports while it waits for the Telnet echo.
        return 5 * 1000;
    }
}
