package com.dradalor.lutronconnect.common.callable;

import com.dradalor.cloudthings.dataApi.DradalorDataApiCommunicator;
import com.dradalor.lutronconnect.cloud.CloudConfiguration;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

/**
 * Fetches the address of the page where the signed-in user reviews the privacy preferences, from
 * the cloud data API. Gives null when no account is signed in.
 */
public class FetchPrivacyUrlCallable implements TimedCallable<String> {

    private static final String LOGGER_TAG = FetchPrivacyUrlCallable.class.getSimpleName();

    @Override
    public String call() throws Exception {
        final String accessToken = SystemManager.getInstance().getAccessToken();
        // Null and empty tokens both mean no signed-in account, and the API is then not called.
        if (CommonUtils.isNullOrEmpty(accessToken)) {
            AppLog.i(LOGGER_TAG, "No access token, no privacy preferences page to fetch");
            return null;
        }
        // A new communicator is built for each call from the current cloud configuration.
        return new DradalorDataApiCommunicator(CloudConfiguration.getDataApiUrl(), CloudConfiguration.getDataApiKey())
                .getPrivacyPreferencesPage(accessToken);
    }

    /**
     * Takes no parameters; the token is read when the call runs.
     */
    @Override
    public void setParams(List list) {
    }

    @Override
    public int getTimeout() {
        // 30 * 1000 = 30000, which is thirty seconds counted in milliseconds.
        return 30 * 1000;
    }
}
