/*
 * Reads the bridge's client setting over the LEAP connection and hands it back as the result of a
 * blocking task. call registers with the event bus, sends a read of /clientsetting, then waits on
 * a zero-permit semaphore. It wakes when one of the two subscriber methods stores either the
 * response or an error for that URL and releases the semaphore.
 */
package com.dradalor.lutronconnect.supportfeedback.callable;

import com.dradalor.leaplib.leapmodel.LeapClientSettingModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.Subscribe;

public class ClientSettingReadCallable implements TimedCallable<LeapClientSettingModel> {
    private static final String LOGGER_TAG = ClientSettingReadCallable.class.getSimpleName();

    private LeapClientSettingModel mClientSettingResult;
    private LEAPResponseException mLeapException;
    /**
     * Starts with no permits, so acquire in call blocks until one of the handlers below releases a
     * permit.
     */
    private final Semaphore mSemaphore = new Semaphore(0);

    @Override
    public void setParams(List params) {
        // no params
    }

    @Override
    public int getTimeout() {
        // A fixed value that does not depend on the request; SupportLogPackageCallable returns
        // larger ones for its heavier work.
        return 30_000;
    }

    @Override
    public LeapClientSettingModel call() throws Exception {
        // Registering before the request is sent means a reply cannot arrive before this object is
        // listening; the finally block undoes it even if sending throws or the wait is
        // interrupted.
        GeneralHelper.registerEventBus(this);
        try {
            AppLog.i(LOGGER_TAG, "sending client setting (bridge versions) read request");
            LeapRequestResponseModel request = BaseRequestCreator.getBaseReadRequest("/clientsetting");

            TelnetManager.getInstance().sendLeapCommands(request);
            mSemaphore.acquire();
        } finally {
            GeneralHelper.unregisterEventBus(this);
        }

        // A stored error takes priority and is thrown; otherwise the model delivered by the
        // response handler is returned.
        if (mLeapException != null) {
            throw mLeapException;
        }

        return mClientSettingResult;
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventBackgroundThread(LeapClientSettingModel result) {
        AppLog.i(LOGGER_TAG, "Received client setting response.");
        mClientSettingResult = result;
        mSemaphore.release();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventBackgroundThread(LeapExceptionDetailModel leapException) {
        // Errors for any other URL are ignored, so call keeps waiting.
        if( leapException.getUrl().equals("/clientsetting") ) {
            AppLog.i(LOGGER_TAG, "Received client setting leap Exception. errorCode=" + leapException.getErrorCode());
            mLeapException = new LEAPResponseException(leapException);
            mSemaphore.release();
        }
    }
}
