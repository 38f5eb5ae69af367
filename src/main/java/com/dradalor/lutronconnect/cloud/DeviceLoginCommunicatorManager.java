package com.dradalor.lutronconnect.cloud;

import android.text.TextUtils;

import com.dradalor.cloudthings.DeviceLoginCommunicator;

/**
 * Gives the one {@link DeviceLoginCommunicator} of the app, the client of the device-login cloud
 * service (sign-in token, provisioning and MQTT credentials, home list, remote-access codes,
 * integrations, usage-data consent, bridge association, home names), set up from
 * {@link CloudConfiguration}.
 */
public final class DeviceLoginCommunicatorManager {

    private static DeviceLoginCommunicator sCommunicator;
    /** The configuration sCommunicator was built with. */
    private static String sConfiguration;

    private DeviceLoginCommunicatorManager() {
    }

    /**
     * @return the communicator for the configured cloud service; the same instance as long as the
     * configuration does not change.
     */
    public static synchronized DeviceLoginCommunicator getCommunicator() {
        final String cloudServiceURL = CloudConfiguration.getDeviceLoginUrl();
        final String applicationID = CloudConfiguration.getApplicationId();
        final String applicationSecret = CloudConfiguration.getApplicationSecret();
        final String deviceTypes = CloudConfiguration.getDeviceTypes();

        // A newline separates the values so that neighbouring values cannot run together: "ab" +
        // "c" gives a different key from "a" + "bc".
        final String configuration = TextUtils.join("\n",
                new String[]{cloudServiceURL, applicationID, applicationSecret, deviceTypes});
        // A changed configuration builds a new communicator; callers still holding the old
        // instance keep using the old settings.
        if (sCommunicator == null || !configuration.equals(sConfiguration)) {
            sCommunicator = new DeviceLoginCommunicator(cloudServiceURL, applicationID, applicationSecret,
                    CloudConfiguration.CLIENT_APP_ID, CloudConfiguration.CLIENT_APP_NAME,
                    TextUtils.isEmpty(deviceTypes) ? null : deviceTypes.split(","));
            sConfiguration = configuration;
        }
        return sCommunicator;
    }
}
