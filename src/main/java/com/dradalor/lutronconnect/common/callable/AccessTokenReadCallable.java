/*
 * Exchanges the stored authorization code for an access token through the shared device-login
 * communicator, as a task that reports a 5000 ms timeout and ignores its parameters.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class AccessTokenReadCallable implements TimedCallable<String> {

    private final String mAuthorizationCode;

    public AccessTokenReadCallable(final String authorizationCode) {
        mAuthorizationCode = authorizationCode;
    }

    @Override
    public String call() throws Exception {
        // The token string from the communicator is returned as is, and any exception it throws
        // passes to the caller.
        return DeviceLoginCommunicatorManager.getCommunicator().fetchAccessToken(mAuthorizationCode);
    }

    @Override
    public void setParams(List list) {

    }

    @Override
    public int getTimeout() {
        return 5000;
    }
}
