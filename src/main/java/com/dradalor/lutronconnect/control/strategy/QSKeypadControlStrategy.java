/*
 * Turns keypad button events into comma-separated #DEVICE commands and LED queries into ?DEVICE
 * commands, all sent through the shared TelnetManager. One lazily created instance is reached
 * through getInstance. Each button method sends only when the button has the matching action type
 * and the app is not in demo mode. The Device/Button press and release methods delegate to int
 * overloads that other callers can also use directly. buttonHoldRelease can fall back to a plain
 * release.
 */
package com.dradalor.lutronconnect.control.strategy;

import com.dradalor.lutronconnect.common.ActionType;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;

/**
 * Strategy to control a Keypad in a QS system. QS keypad can be controlled via Telnet.
 *
 */
public class QSKeypadControlStrategy implements KeypadControlStrategy {

    private final String TAG = QSKeypadControlStrategy.class.getSimpleName();

    /**
     * Separates the fields of every command. For example, device 12 and component 3 give
     * "#DEVICE,12,3,<action value>".
     */
    private static final String DELIMITER_TELNET_COMMAND = ",";

    private QSKeypadControlStrategy(){}

    public static QSKeypadControlStrategy getInstance() {
        // The holder class loads only on the first call here. The instance is therefore created
        // lazily, and JVM class initialization creates it once even when callers run concurrently.
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void buttonPress(Device d, Button b) {
        // Buttons without a press action type are ignored: nothing is sent or logged.
        if (b.hasPressActionType()) {
            buttonPress(d.getIntegrationId(), b.getComponentID());
            AppLog.d(TAG, "About to press button - " + b.getName());
        }
    }

    public void buttonPress(int deviceIntegrationId, int buttonComponentId) {
        // Because the demo-mode check sits in this overload, it also covers callers that pass ids
        // directly.
        if (!ApplicationModeHelper.isDemoMode()) {
            final String command = "#DEVICE" + DELIMITER_TELNET_COMMAND + deviceIntegrationId
                    + DELIMITER_TELNET_COMMAND + buttonComponentId + DELIMITER_TELNET_COMMAND
                    + ActionType.PRESS.getValue();
            TelnetManager.getInstance().sendCommands(command);
            AppLog.d(TAG, "Pressed button with id " + buttonComponentId);
        }
    }

    @Override
    public void buttonRelease(Device d, Button b) {
        // Only buttons with a release action type send anything. buttonHoldRelease also reaches
        // this path for buttons that have neither a hold-release nor a hold action type.
        if (b.hasReleaseActionType()) {
            buttonRelease(d.getIntegrationId(), b.getComponentID());
        }
    }

    public void buttonRelease(int deviceIntegrationId, int buttonComponentId) {
        if (!ApplicationModeHelper.isDemoMode()) {
            final String command = "#DEVICE" + DELIMITER_TELNET_COMMAND + deviceIntegrationId
                    + DELIMITER_TELNET_COMMAND + buttonComponentId + DELIMITER_TELNET_COMMAND
                    + ActionType.RELEASE.getValue();
            TelnetManager.getInstance().sendCommands(command);
            AppLog.d(TAG, "Button Release Action - " + buttonComponentId);
        }
    }

    @Override
    public void buttonDoubleTap(Device d, Button b) {
        if (!ApplicationModeHelper.isDemoMode() && b.hasDoubleTapActionType()) {
            final String command = "#DEVICE" + DELIMITER_TELNET_COMMAND + d.getIntegrationId()
                    + DELIMITER_TELNET_COMMAND + b.getComponentID() + DELIMITER_TELNET_COMMAND
                    + ActionType.DOUBLETAP.getValue();
            TelnetManager.getInstance().sendCommands(command);
            AppLog.d(TAG, "Button Double Tap Action - " + b.getName());
        }
    }

    @Override
    public void buttonHold(Device d, Button b) {
        if (!ApplicationModeHelper.isDemoMode() && b.hasHoldActionType()) {
            final String command = "#DEVICE" + DELIMITER_TELNET_COMMAND + d.getIntegrationId()
                    + DELIMITER_TELNET_COMMAND + b.getComponentID() + DELIMITER_TELNET_COMMAND
                    + ActionType.HOLD.getValue();
            TelnetManager.getInstance().sendCommands(command);
            AppLog.d(TAG, "Button Hold Action - " + b.getName());
        }
    }

    @Override
    public void queryLEDStatus(Device d,
            Iterable<Integer> ids) {
        // Sends one ?DEVICE query per id, in iteration order. An empty iterable sends nothing, and
        // a null id fails when it is unboxed. This path has no demo-mode check.
        for (Integer id : ids) {
            querySingleLEDStatus(d.getIntegrationId(), id);
        }
    }

    public void querySingleLEDStatus(int deviceId, int ledId) {
        // For example, device 5 and LED 81 give "?DEVICE,5,81,9".
        final String command = "?DEVICE" + DELIMITER_TELNET_COMMAND + deviceId
                + DELIMITER_TELNET_COMMAND + ledId + DELIMITER_TELNET_COMMAND
                + "9";
        TelnetManager.getInstance().sendCommands(command);
    }

    @Override
    public void buttonHoldRelease(Device d, Button b) {
        if (!ApplicationModeHelper.isDemoMode()) {
            // Outside demo mode there are three outcomes. A hold-release action type sends
            // HOLDRELEASE. Otherwise, a button with no hold action type goes through
            // buttonRelease, which still requires a release action type. A button with a hold
            // action type but no hold-release type sends nothing.
            if (b.hasHoldReleaseActionType()) {
                String command = "#DEVICE" + DELIMITER_TELNET_COMMAND + d.getIntegrationId()
                        + DELIMITER_TELNET_COMMAND + b.getComponentID() + DELIMITER_TELNET_COMMAND
                        + ActionType.HOLDRELEASE.getValue();
                TelnetManager.getInstance().sendCommands(command);
                AppLog.d(TAG, "Button Hold Release Action - " + b.getName());
            } else if (!b.hasHoldActionType()) {
                buttonRelease(d, b);
            }
        }
    }

    @Override
    public void buttonDoubleTapRelease(Device d, Button b) {
        if (!ApplicationModeHelper.isDemoMode() && b.hasDoubleTapReleaseActionType()) {
            String command = "#DEVICE" + DELIMITER_TELNET_COMMAND + d.getIntegrationId()
                    + DELIMITER_TELNET_COMMAND + b.getComponentID() + DELIMITER_TELNET_COMMAND
                    + ActionType.DOUBLETAPRELEASE.getValue();
            TelnetManager.getInstance().sendCommands(command);
            AppLog.d(TAG, "Button Double Tap Release Action - " + b.getName());
        }
    }

    private static class SingletonHolder {
        private static final QSKeypadControlStrategy INSTANCE = new QSKeypadControlStrategy();
    }
}
