/*
 * Sends a LEAP ping over the Telnet connection and waits for the event bus to deliver either the
 * ping response or a LEAP exception tied to the ping URL. Each handler stores its result and
 * releases the semaphore that call blocks on. After the wait, a recorded exception takes priority
 * over the response.
 */
package com.dradalor.lutronconnect.common.callable;

import com.dradalor.leaplib.leapmodel.LeapPingResponseModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.requestcreator.ServerRequestCreator;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.Subscribe;

public class LeapPingReadCallable implements TimedCallable<LeapPingResponseModel> {

    private static final String LOGGER_TAG = LeapPingReadCallable.class.getSimpleName();
    /**
     * Zero initial permits, so call waits until one of the two handlers fires.
     */
    private final Semaphore mSemaphore = new Semaphore(0);
    private LeapPingResponseModel mPingResponse = null;
    private LEAPResponseException mLeapException = null;

    @Override
    public LeapPingResponseModel call() throws Exception {

        //register to eventbus
        GeneralHelper.registerEventBus(this);
        try {
            LeapRequestResponseModel request = ServerRequestCreator.getPingRequest();
            TelnetManager.getInstance().sendLeapCommands(request);

            // If acquire is interrupted or the task times out, the unregister below still runs.
            mSemaphore.acquire();
        } finally {
            //unregister
            GeneralHelper.unregisterEventBus(this);
        }

        // A recorded exception is thrown instead of returning the response.
        if(mLeapException != null) {
            throw mLeapException;
        }

        return mPingResponse;
    }

    @Override
    public void setParams(List list) {
    }

    @Override
    public int getTimeout() {
        // Three seconds, the shortest limit among these tasks, for a simple ping.
        return 3000;
    }

    @Subscribe
    public void onEventBackgroundThread(LeapPingResponseModel pingResponse) {
        AppLog.i(LOGGER_TAG, "Leap Ping response received");
        mPingResponse = pingResponse;
        mSemaphore.release();
    }

    @Subscribe
    public void onEventBackgroundThread(LeapExceptionDetailModel leapException) {
        String pingRequestUrl = "/server/status/ping";
        // Exceptions for other requests are ignored and leave the wait running; only one whose URL
        // matches the ping path ends it.
        if (leapException.getUrl().equals(pingRequestUrl)) {
            AppLog.i(LOGGER_TAG, "Leap exception received while waiting for " +
                    "Leap Ping response");
            mLeapException = new LEAPResponseException(leapException);

            //Wake up the waiting call
            mSemaphore.release();
        }
    }
}
