/*
 * Reads the current LED state of one keypad button and returns that button with its on/off flag
 * updated. The task registers itself as an LED update receiver with the Telnet manager and sends
 * an LED query through the keypad control strategy. It then blocks on a semaphore until an update
 * arrives or five seconds pass. The callback copies the LED value onto the button and releases the
 * semaphore, and the receiver is removed in the finally block whether or not a reply came.
 */
package com.dradalor.lutronconnect.communication.callable;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.control.strategy.KeypadControlStrategy;
import com.dradalor.lutronconnect.listener.LEDUpdateReceiver;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class LedStatusReadCallable implements TimedCallable<Button>, LEDUpdateReceiver {

    private final static String LOGGER_TAG = LedStatusReadCallable.class.getSimpleName();
    private static final int REQUEST_TIMEOUT_MILLISECONDS = 5000;
    private static final int LED_OFF = 0;
    private static final int LED_ON = 1;
    private final Device mDevice;
    private final Button mButton;
    /**
     * Starts with zero permits, so call blocks until ledUpdateReceived releases one.
     */
    private final Semaphore mSemaphore;

    public LedStatusReadCallable(final Device device, final Button button) {
        this.mDevice = device;
        this.mButton = button;
        mSemaphore = new Semaphore(0);
    }

    @Override
    public Button call() throws Exception {

        try {
            // Registering before sending the query means a reply that arrives quickly is not
            // missed.
            TelnetManager.getInstance().addLEDUpdateReceiver(this);
            this.sendQueryCommand();
            // Whether a permit was acquired is not checked; after five seconds the button is
            // returned with whatever state it already had.
            this.mSemaphore.tryAcquire(REQUEST_TIMEOUT_MILLISECONDS, TimeUnit.MILLISECONDS);
        }
        finally {
            TelnetManager.getInstance().removeLEDUpdateReceiver(this);
        }
        return this.mButton;
    }

    @Override
    public void ledUpdateReceived(final Hashtable<Integer, Integer> updatedLEDs) {

        // The status is written before the release, so call, once woken, sees the updated button.
        this.setUpdatedStatusOfButtons(updatedLEDs);
        this.mSemaphore.release();
    }

    @Override
    public int integrationID() {
        return mDevice.getIntegrationId();
    }

    @Override
    public Iterable<Integer> getLEDCollectionForDevice() {
        final ArrayList<Integer> ledList = new ArrayList<>();
        // Only this button's own LED is queried; the list is empty when the button has no LED, so
        // the query then carries no LED IDs.
        if (mButton.getLed() != null && mButton.getHasLED()) {
            ledList.add(mButton.getLed().getComponentID());
        }
        return ledList;
    }

    @Override
    public void sendQueryCommand() {
        // If no keypad strategy is registered, nothing is sent and call waits out the full
        // timeout.
        KeypadControlStrategy keypadControlStrategy = (KeypadControlStrategy) StrategyStore.getStrategy(StrategyStore.DradalorStrategy.KEYPAD_CONTROL);
        if(keypadControlStrategy != null) {
            keypadControlStrategy.queryLEDStatus(mDevice, getLEDCollectionForDevice());
        }
    }

    private void setUpdatedStatusOfButtons(final Hashtable<Integer, Integer> updatedLEDObjects) {

        AppLog.d(LOGGER_TAG, " Method called for button led status.");
        // A null update, or a button without an LED, leaves the button untouched.
        if (updatedLEDObjects == null || !mButton.getHasLED() || mButton.getLed() == null) {
            return;
        }

        int mButtonLedComponentId = mButton.getLed().getComponentID();
        if (updatedLEDObjects.containsKey(mButtonLedComponentId)) {
            int status = updatedLEDObjects.get(mButtonLedComponentId);

            // Example: an update mapping the LED's component ID to 1 turns the button on, 0 turns
            // it off, and any other value such as 2 leaves it unchanged.
            switch (status) {
                case LED_OFF:
                    mButton.setButtonOn(false);
                    break;

                case LED_ON:
                    mButton.setButtonOn(true);
                    break;

                default:
                    // Ignore this case since button status is not set
                    break;
            }
        }
    }

    @Override
    public int getTimeout() {
        return REQUEST_TIMEOUT_MILLISECONDS;
    }

    @Override
    public void setParams(List params) {
        // Nothing to do
    }
}
