package com.dradalor.lutronconnect.supportfeedback;

import com.dradalor.lutronconnect.common.SupportFileExceptionEnum;
import com.dradalor.lutronconnect.listener.FileProgressListener;

import java.io.File;

/**
 * Callbacks used by SupportFileCreatorTask: setup, fetching additional logs, then building the
 * file, on the background thread.
 */
public interface ISupportFileListener extends IUISupportFileProcessListener {
    /**
     * This is where additional logs(Bridge/Processor) would be fetched.
     * In order to make sure that the additional logs are fetched (and app does not exit because of not so long running task)
     * intermediate UI Preference Task can be used
     */
    void onFetchAdditionalLogs();

    /**
     * Use this method to create the support file for the client
     *
     * @param progressListener @see {@link SupportFileCreatorTask#onDisplayProgress(String)}
     * @return The support file
     */
    File onGetFeedbackSupportFile(FileProgressListener progressListener);

    /**
     * Use this method to determine if any exception has occurred, if so, prevent the client from requesting any further logs
     *
     * @return True if all of the work is completed without any exceptions
     */
    boolean hasNoException();

    /**
     * Returns the recorded exception; NONE means no error, as tested by hasNoException.
     */
    SupportFileExceptionEnum getSupportFileException();
}
