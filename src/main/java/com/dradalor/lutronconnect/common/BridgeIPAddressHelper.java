package com.dradalor.lutronconnect.common;

import android.content.Context;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.parserrequestcreator.BridgeIPRequestCreator;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks the bridge for its IP address on the local network (the /ipAddress request), and gives the
 * address to show for a home. The answer arrives through {@link BridgeIPResponseManager}.
 */
public final class BridgeIPAddressHelper {

    private static final String LOGGER_TAG = BridgeIPAddressHelper.class.getSimpleName();

    private BridgeIPAddressHelper() {
        //prevent instantiation
    }

    /**
     * Sends the /ipAddress request on the current connection.
     */
    public static void sendBridgeIPAddressRequest() {
        // Built as JSON with this app's client id and sent on the current connection. The answer
        // comes later through BridgeIPResponseManager; nothing waits for it here.
        final String request = JsonHelper.getJsonCommandString(
                BridgeIPRequestCreator.getBridgeIPRequest(ConnectApplication.getClientId()));
        AppLog.i(LOGGER_TAG, "Sending bridge IP address request");
        TelnetManager.getInstance().sendCommands(request);
    }

    /**
     * @return the address the bridge last reported, else the address saved for the home, else
     * "Unknown".
     */
    public static String getDisplayableBridgeIPAddress(final Context context, final ProcessorSystem system) {
        // Null or empty before the bridge has answered on this connection, or after
        // BridgeIPResponseManager.reset(). The saved URL then stands in.
        final String reportedAddress = BridgeIPResponseManager.getInstance().getBridgeIPAddress();
        if (!StringUtils.isEmpty(reportedAddress)) {
            return reportedAddress;
        }
        if (system != null && !StringUtils.isEmpty(system.getUrl())) {
            return system.getUrl();
        }
        // Reached only when neither the bridge nor the saved home gives an address.
        return context.getString(R.string.unknown);
    }
}
