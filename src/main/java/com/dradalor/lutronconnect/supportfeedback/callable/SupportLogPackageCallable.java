/*
 * Asks the bridge over LEAP to build a support log package, and returns that package paired with
 * the session token the bridge reported. call chooses between resuming a session and creating a
 * new one, registers for bus events, sends the request and blocks on a zero-permit semaphore. The
 * token handler only records the token. The package handler, or an error for
 * /system/commandprocessor, stores its result and releases the wait. A new token is also passed to
 * SystemManager when no existing token was given.
 */
package com.dradalor.lutronconnect.supportfeedback.callable;

import android.util.Pair;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.supportlogs.LeapGenerateLogPackageSessionModel;
import com.dradalor.leaplib.requestcreator.SupportLogRequestCreator;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;
import com.dradalor.lutronconnect.model.SupportFilePackageModel;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.Subscribe;

public class SupportLogPackageCallable implements TimedCallable<Pair<SupportFilePackageModel, String>> {
    private static final String LOGGER_TAG = "FeedbackDebug." + SupportLogPackageCallable.class.getSimpleName();

    private SupportFilePackageModel mSupportFilePackageResult;
    private String mSessionTokenResult;

    private LEAPResponseException mLeapException;
    private final Semaphore mSemaphore = new Semaphore(0);

    private final boolean mIncludeProcessorLogs;
    /**
     * Null means there is no prior session. The token only shapes the request when processor logs
     * are included, but any non-null value also stops a received token from being stored in
     * SystemManager.
     */
    private final String mExistingSessionToken;

    public SupportLogPackageCallable(boolean includeProcessorLogs, String sessionToken) {
        mIncludeProcessorLogs = includeProcessorLogs;
        mExistingSessionToken = sessionToken;
    }

    @Override
    public void setParams(List params) {
        // no params
    }

    @Override
    public int getTimeout() {
        // Including processor logs gets the much longer limit: 600_000 against 90_000.
        return mIncludeProcessorLogs ? 600_000 : 90_000;
    }

    @Override
    public Pair<SupportFilePackageModel, String> call() throws Exception {
        AppLog.i(LOGGER_TAG, "requesting log package - includeProcessorLogs=" + mIncludeProcessorLogs + ", hasSessionToken=" + (mExistingSessionToken != null));
        LeapRequestResponseModel request;
        // Example: includeProcessorLogs=true with a non-null token resumes that session.
        // includeProcessorLogs=false with a token still sends getCreateRequest(false), and the
        // token plays no part in the request.
        if (mIncludeProcessorLogs && mExistingSessionToken != null) {
            request = SupportLogRequestCreator.getCreateSessionRequest(mExistingSessionToken);
        } else {
            request = SupportLogRequestCreator.getCreateRequest(mIncludeProcessorLogs);
        }
        // Like ClientSettingReadCallable, the finally block unregisters this object from the bus
        // even if sending throws or the wait is interrupted.
        GeneralHelper.registerEventBus(this);
        try {
            TelnetManager.getInstance().sendLeapCommands(request);
            mSemaphore.acquire();
        } finally {
            GeneralHelper.unregisterEventBus(this);
        }

        if (mLeapException != null) {
            throw mLeapException;
        }
        // The second element is whatever the token handler stored before the package arrived; if
        // no token event came, it is null.
        return new Pair<>(mSupportFilePackageResult, mSessionTokenResult);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventBackgroundThread(LeapGenerateLogPackageSessionModel serverResult) {
        AppLog.i(LOGGER_TAG, "Received generate log package session token.");
        // This handler does not release the semaphore, so call keeps waiting for the package or an
        // error.
        mSessionTokenResult = serverResult.getToken();
        if (mExistingSessionToken == null) {
            // Only a freshly created session replaces the default system token; when an existing
            // token was passed in, the stored value is left as it is.
            SystemManager.getInstance().updateDefaultSystemToken(mSessionTokenResult);
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventBackgroundThread(SupportFilePackageModel serverResult) {
        AppLog.i(LOGGER_TAG, "Received generate log package response.");
        mSupportFilePackageResult = serverResult;
        mSemaphore.release();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventBackgroundThread(LeapExceptionDetailModel leapException) {
        // Exceptions are matched on the command processor URL; an error for any other URL is
        // ignored and the wait continues.
        if( leapException.getUrl().equals("/system/commandprocessor") ) {
            AppLog.i(LOGGER_TAG, "Received generate log package leap Exception. errorCode=" + leapException.getErrorCode());
            mLeapException = new LEAPResponseException(leapException);
            mSemaphore.release();
        }
    }
}
