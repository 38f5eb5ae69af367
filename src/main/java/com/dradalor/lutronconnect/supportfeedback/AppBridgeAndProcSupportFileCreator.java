/*
 * Builds the bridge or processor part of a support package. It runs a log-packaging request in the
 * background and passes the resulting package model, or null on failure, to the parent creator
 * through onSupportFilePathReceived. When processor logs are requested, setup reads a logs token
 * from the given system so the request can send it along. The completion handler compares that
 * token with the one returned and records an exception, reports the failure, or resends the
 * request without a token. mExistingSessionToken is shared by setup, the request, the handler and
 * the reset helper, so setup has to run before the request is sent.
 */
package com.dradalor.lutronconnect.supportfeedback;

import android.content.Context;
import android.util.Pair;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.SupportFileExceptionEnum;
import com.dradalor.lutronconnect.common.lhcexceptions.LEAPResponseException;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.status.LEAPStatusErrorCode;
import com.dradalor.lutronconnect.model.LeapExceptionDetailModel;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.SupportFilePackageModel;
import com.dradalor.lutronconnect.supportfeedback.callable.SupportLogPackageCallable;
import com.dradalor.networkclient.clients.constants.StatusCode;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

/**
 * Create and share a zip of support files from Mobile App and Bridge/Processor Logs
 */
class AppBridgeAndProcSupportFileCreator extends AppAndBridgeSupportFileCreator  {

    /**
     * Token that came back with the last well-formed package response; it may be null.
     */
    private String mSessionTokenResult;
    private TaskComposer mSupportLogTaskComposer;

//  Token passed in support LEAP file generation
    private String mExistingSessionToken = null;
    /**
     * System whose logs token is read in setup; null leaves the existing token null.
     */
    private ProcessorSystem mSystem = null;
    private final boolean mIncludeProcessorLogs;

    /**
     * Returns an instance of AppBridgeAndProcSupportFileCreator
     *
     * @param context
     * @param includeProcessorLogs
     * @param systemFortoken This is use to set the token in the LEAP Post support packaging
     */
    AppBridgeAndProcSupportFileCreator(Context context, boolean includeProcessorLogs, ProcessorSystem systemFortoken) {
        super(context);
        mIncludeProcessorLogs = includeProcessorLogs;
        mSystem = systemFortoken;
    }

    @Override
    protected void setup() {
        AppLog.i(LOGGER_TAG, "setup");
        super.setup();
        initExistingToken();
    }

    private void initExistingToken() {
        // Only a processor-log request carries a token; otherwise any earlier value is cleared.
        if(mIncludeProcessorLogs) {
            ProcessorSystem system = mSystem;
            mExistingSessionToken = system != null ? system.getLogsToken() : null;
            AppLog.i(LOGGER_TAG, "Setting existing token to " +mExistingSessionToken);
        } else {
            mExistingSessionToken = null;
        }
    }

    @Override
    protected void tearDown() {
        // Only a request that is still running is cancelled; a finished composer is left as it is.
        if (mSupportLogTaskComposer != null && !mSupportLogTaskComposer.isComplete()) {
            mSupportLogTaskComposer.cancel();
            mSupportLogTaskComposer = null;
        }
    }

    @Override
    protected long sendRequestForBridgeLogsPath() {

        // The callable gets the token read in setup, or null after a reset, and its timeout is
        // what this method returns.
        TimedCallable<Pair<SupportFilePackageModel, String>> callable = new SupportLogPackageCallable(mIncludeProcessorLogs, mExistingSessionToken);

        mSupportLogTaskComposer = new TaskComposer(callable);
        mSupportLogTaskComposer.execute(new OnCompleteListener() {
            @Override
            public void onComplete(List taskResult, boolean hasException) {
                // A failed task, or a first result of another type, yields null and sends control
                // to the error branch below.
                Pair<SupportFilePackageModel, String> supportLogPair = !hasException && taskResult.get(0) instanceof Pair ? (Pair<SupportFilePackageModel, String>) taskResult.get(0) : null;

                SupportFilePackageModel bridgeSupportFileModel;
                if (supportLogPair != null && supportLogPair.first instanceof SupportFilePackageModel && (supportLogPair.second == null || supportLogPair.second instanceof String)) {
                    bridgeSupportFileModel = supportLogPair.first;
                    mSessionTokenResult = supportLogPair.second;

                    // A token was sent but none came back, so the bridge had already processed
                    // those logs: the package is kept, the token is dropped, and OLD_LOGS is
                    // recorded.
                    boolean resendLogsWithNullToken = mIncludeProcessorLogs && mExistingSessionToken != null && mSessionTokenResult == null;
                    if(resendLogsWithNullToken) {
                        AppLog.i(LOGGER_TAG, "Logs already processed on bridge. Adding a old logs exception.");
                        mExistingSessionToken = null;
                        setSupportFileException(SupportFileExceptionEnum.OLD_LOGS);
                    }
                } else {
                    bridgeSupportFileModel = null;
                    if(taskResult.get(0) instanceof LEAPResponseException) {
                        LeapExceptionDetailModel leapExceptionDetailModel = ((LEAPResponseException) taskResult.get(0)).getLeapExceptionDetail();
                        // A 400 status with the INVALID code means the token was rejected. Both
                        // tokens are cleared and the request is sent again without one, and the
                        // early return keeps this attempt from reporting a result.
                        if (StatusCode.BadRequest.getStatus().equals(leapExceptionDetailModel.getStatusCode()) && leapExceptionDetailModel.getErrorCode() == LEAPStatusErrorCode.INVALID.getLeapErrorCodeNumber()) {
                            AppLog.i(LOGGER_TAG, "Error- Session token has been invalid, generating the logs package again without token");
                            resetDefaultSystemToken();
                            sendRequestForBridgeLogsPath();
                            return;
                        } else if (StatusCode.InternalServerError.getStatus().equals(leapExceptionDetailModel.getStatusCode()) && leapExceptionDetailModel.getErrorCode() == LEAPStatusErrorCode.SEEDING.getLeapErrorCodeNumber()) {
                            AppLog.i(LOGGER_TAG, "Error- Support file extraction operation already running on bridge");
                            setSupportFileException(SupportFileExceptionEnum.ALREADY_PROCESSING);
                        }
                    } else {
                        // Any failure that is not a LEAP exception is recorded as a log-path
                        // timeout.
                        setSupportFileException(SupportFileExceptionEnum.LOG_PATH_RESPONSE_TIMEOUT);
                    }
                }

                // Reached on every path except the token-rejected resend, with null for any
                // failure.
                onSupportFilePathReceived(bridgeSupportFileModel);
            }
        }, TaskComposer.BACKGROUND_EXECUTOR);

        return callable.getTimeout();
    }

    /**
     * Clears both the token this creator sends and the one kept by SystemManager, so later
     * requests start without it.
     */
    private void resetDefaultSystemToken() {
        mExistingSessionToken = null;
        SystemManager.getInstance().resetSystemLogToken();
    }
}
