/*
 * Timed task that asks the device-login communicator to generate a remote access code for the
 * given access token and MAC address. After that it increments an analytics profile counter by
 * one. The counter is bumped only after generation returns, so an exception from the communicator
 * leaves it unchanged and reaches the caller. The task takes no extra parameters and reports a
 * 5000 millisecond timeout.
 */
package com.dradalor.lutronconnect.communication.callable;

import android.content.Context;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.cloudthings.models.RemoteAccessCodeModel;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class OTPCreateCallable implements TimedCallable<RemoteAccessCodeModel> {


    private final Context mApplicationContext;
    private final String mAccessToken;
    private final String mMacAddress;

    public OTPCreateCallable(final Context applicationContext, final String accessToken, final String macAddress) {
        mApplicationContext = applicationContext;
        mAccessToken = accessToken;
        mMacAddress = macAddress;
    }

    @Override
    public RemoteAccessCodeModel call() throws Exception {
        RemoteAccessCodeModel remoteAccessCodeModel = DeviceLoginCommunicatorManager.getCommunicator().generateRemoteAccessCode(mAccessToken, mMacAddress);
        DradalorAnalytics.incrementProfileAttribute(mApplicationContext.getString(R.string.profile_number_of_times_remote_assistance_otp_generated), 1L);
        return remoteAccessCodeModel;
    }

    @Override
    public int getTimeout() {
        return 5000;
    }

    @Override
    public void setParams(List params) {

    }
}
