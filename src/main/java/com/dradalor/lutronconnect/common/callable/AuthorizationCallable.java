/*
 * Fetches remote credentials for an access token and MAC address, and local certificates when
 * asked, by handing these and the already persisted remote credentials to AuthUtils, and returns
 * the resulting list. setParams does nothing, so all input comes through the constructor.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.lutronconnect.common.persistence.model.RemoteCredentialModel;
import com.dradalor.lutronconnect.common.utils.AuthUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class AuthorizationCallable implements TimedCallable<List<RemoteCredentialModel>> {

    private final String mAccessToken;
    private final String mMacAddress;
    private final List<RemoteCredentialModel> mPersistedRemoteCredentials;
    private final boolean mShouldFetchLocalCerts;

    public AuthorizationCallable(final String accessToken, final String macAddress, final List<RemoteCredentialModel> persistedRemoteCredentials, final boolean shouldFetchLocalCerts) {
        mAccessToken = accessToken;
        mMacAddress = macAddress;
        mPersistedRemoteCredentials = persistedRemoteCredentials;
        mShouldFetchLocalCerts = shouldFetchLocalCerts;
    }

    @Override
    public List<RemoteCredentialModel> call() throws Exception {

        // All fetching and saving happens inside AuthUtils, and any exception it throws passes to
        // the caller unchanged.
        return AuthUtils.fetchRemoteAndLocalCredsAndSaveLocalCreds(mAccessToken, mMacAddress, mPersistedRemoteCredentials, mShouldFetchLocalCerts);
    }

    @Override
    public void setParams(List list) {

    }

    @Override
    public int getTimeout() {
        return 10 * 1000;
    }
}
