/*
 * Fetches the remote access code integrations for an access token and MAC address through the
 * device-login communicator. It returns the first access code of the first application listed
 * under that MAC address, or null when there is none.
 */
package com.dradalor.lutronconnect.communication.callable;

import com.dradalor.cloudthings.models.RemoteAccessCodeModel;
import com.dradalor.cloudthings.models.RemoteApplicationModel;
import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;
import java.util.Map;

public class OTPReadCallable implements TimedCallable<RemoteAccessCodeModel> {


    private final String mAccessToken;
    private final String mMacAddress;

    public OTPReadCallable(final String accessToken, final String macAddress) {
        mAccessToken = accessToken;
        mMacAddress = macAddress;
    }

    @Override
    public RemoteAccessCodeModel call() throws Exception {

        Map<String, List<RemoteApplicationModel>> remoteAccessCodeMap = DeviceLoginCommunicatorManager.getCommunicator().getRemoteAccessCodeIntegrations(mAccessToken, mMacAddress, false);
        RemoteAccessCodeModel remoteAccessCodeModel = null;

        // Example: if the map holds an entry for this MAC address whose first application has two
        // codes, the first code is returned; a missing entry, an empty application list or an
        // application with no codes all give null.
        List<RemoteApplicationModel> remoteApplications = remoteAccessCodeMap.get(mMacAddress);
        if (!CommonUtils.isNullOrEmpty(remoteApplications)) {
            List<RemoteAccessCodeModel> remoteAccessCodes = remoteApplications.get(0).getRemoteAccessCodes();
            if (!CommonUtils.isNullOrEmpty(remoteAccessCodes)) {
               remoteAccessCodeModel = remoteAccessCodes.get(0);
            }
        }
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
