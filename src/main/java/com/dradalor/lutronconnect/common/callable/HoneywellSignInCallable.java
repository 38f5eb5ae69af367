/*
 * Logs a thermostat service in with the first parameter passed through setParams, either an
 * AccessToken or a single String, then confirms the login by asking the service. setParams must be
 * called first, because with no parameters call fails before any login attempt.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;
import com.dradalor.thermostat.model.NetThermostatService;
import com.dradalor.thermostat.nest.model.AccessToken;

import java.util.List;

public class HoneywellSignInCallable implements TimedCallable<Void> {

    private NetThermostatService mThermostatService;
    private List mParams = null;

    private static final String API_KEY = "YOUR_API_KEY";

    public HoneywellSignInCallable(NetThermostatService thermostatService) {
        mThermostatService = thermostatService;
    }

    @Override
    public Void call() throws Exception {

        if (CommonUtils.isNullOrEmpty(mParams)) {
            throw new IllegalArgumentException("No argument provided");
        }

        // An AccessToken is used whatever the list size, while a String counts only as the sole
        // element; any other input skips login and falls through to the logged-in check.
        if (mParams.get(0) instanceof AccessToken) {
            mThermostatService.login((AccessToken) mParams.get(0));
        } else if (mParams.size() == 1 && mParams.get(0) instanceof String) {
            mThermostatService.login((String) mParams.get(0));
        }

        if (!mThermostatService.isLoggedIn()) {
            throw new Exception("Unable to login to Honeywell.");
        }
        return null;
    }

    @Override
    public void setParams(List list) {
        mParams = list;
    }

    @Override
    public int getTimeout() {
        return 30 * 1000;
    }


}
