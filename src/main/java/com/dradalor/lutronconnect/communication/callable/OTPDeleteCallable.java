/*
 * Timed task that revokes the remote access code for an access token and MAC address through the
 * device-login communicator. It returns null on success, so callers learn of a failure only
 * through an exception thrown by the communicator. The task reports a 5000 millisecond timeout.
 */
package com.dradalor.lutronconnect.communication.callable;

import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class OTPDeleteCallable implements TimedCallable {


    private final String mAccessToken;
    private final String mMacAddress;

    public OTPDeleteCallable(final String accessToken, final String macAddress) {
        mAccessToken = accessToken;
        mMacAddress = macAddress;
    }

    @Override
    public Object call() throws Exception {
        DeviceLoginCommunicatorManager.getCommunicator().revokeRemoteAccessCode(mAccessToken, "YOUR_APP_ID", mMacAddress);

        return null;
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public void setParams(List params) {

    }
}
