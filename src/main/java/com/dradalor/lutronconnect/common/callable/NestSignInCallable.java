/*
 * Signs in to the Nest thermostat service with a String or AccessToken taken from setParams, then
 * waits for a sign-in notification on the event bus before checking the login state. The event
 * handler releases the semaphore on success or on error, and records a LoginException in the error
 * case. Registration with the event bus happens before login starts and is undone in finally.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.lutronconnect.common.ThermostatUINotificationEnum;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.model.NetThermostatService;
import com.dradalor.thermostat.nest.model.AccessToken;

import java.util.List;
import java.util.concurrent.Semaphore;

import javax.security.auth.login.LoginException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NestSignInCallable implements TimedCallable<Void> {

    private Semaphore mSemaphore = null;
    private Object mParam = null;
    private LoginException mException = null;

    @Override
    public Void call() throws Exception {

        if (mParam == null) {
            throw new IllegalArgumentException("No argument provided");
        }

        // Created on each call with zero permits, before the subscriber is registered.
        mSemaphore = new Semaphore(0);
        try {
            EventBus.getDefault().register(this);
            NetThermostatService nest = NetThermostatManager.getInstance().getServiceByType(NetThermostatManager.NetThermostatServiceType.Nest);

            if (mParam instanceof String) {
                nest.login(mParam.toString());
            } else if (mParam instanceof AccessToken) {
                nest.login((AccessToken) mParam);
            }

            mSemaphore.acquire();

            boolean isLoginSuccess = nest.isLoggedIn();
            if (!isLoginSuccess) {

                // The recorded error is preferred; if the service reports not logged in without an
                // error event, the generic LoginException is thrown instead.
                if (mException != null) {
                    throw mException;
                }

                throw new LoginException("Unable to login to Nest.");
            }
        } finally {
            EventBus.getDefault().unregister(this);
        }

        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThermostatUpdateReceived(ThermostatUINotificationEnum pData) {

        // Other notification values are ignored and do not end the wait.
        switch (pData) {
            case THERMOSTAT_SIGNED_IN:
                mSemaphore.release();
                break;
            case THERMOSTAT_SIGN_IN_ERROR:
                mException = new LoginException("Error Logging in to Nest");
                mSemaphore.release();
                break;
        }
    }

    @Override
    public void setParams(List list) {

        if (!CommonUtils.isNullOrEmpty(list)) {
            mParam = list.get(0);
        }
    }

    @Override
    public int getTimeout() {
        return 30 * 1000;
    }
}
