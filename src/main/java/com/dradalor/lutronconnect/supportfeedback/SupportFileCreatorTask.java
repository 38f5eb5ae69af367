/*
 * Runs support file creation on a background thread and reports progress and the outcome to the
 * listener on the UI thread. The background work checks cancellation before each listener step. It
 * stops early when the listener reports OLD_LOGS or an exceeded size limit. In that case null is
 * returned, and onPostExecute passes that null file with the exception to
 * onFileProcessingCompletedWithError.
 */
package com.dradalor.lutronconnect.supportfeedback;

import android.os.AsyncTask;

import com.dradalor.lutronconnect.common.SupportFileExceptionEnum;
import com.dradalor.lutronconnect.listener.FileProgressListener;
import com.dradalor.lutronconnect.manager.SystemManager;

import java.io.File;

/**
 * The class represents a task to create the support file
 */
public class SupportFileCreatorTask extends AsyncTask<Void, String, File> implements FileProgressListener {
    private final ISupportFileListener mSupportFileListener;

    public SupportFileCreatorTask(final ISupportFileListener feedbackListener) {
        mSupportFileListener = feedbackListener;
    }

    @Override
    public File doInBackground(Void... params) {
        if (mSupportFileListener != null && !isCancelled()) {

            mSupportFileListener.doSetup();

            if(!isCancelled()) {
                mSupportFileListener.onFetchAdditionalLogs();
            }

            // The early stop is checked after the additional logs have been fetched, since that
            // step is where those exceptions get set.
            if (!isCancelled() && shouldContinueFetchingAppLogs()) {
                if (mSupportFileListener.hasNoException()) {
                    // The stored system log token is cleared only when no exception was recorded.
                    SystemManager.getInstance().resetSystemLogToken();
                }
                return mSupportFileListener.onGetFeedbackSupportFile(this);
            }
        }
        return null;
    }

    private boolean shouldContinueFetchingAppLogs() {
        SupportFileExceptionEnum supportFileExceptionEnum = mSupportFileListener.getSupportFileException();
        return supportFileExceptionEnum != SupportFileExceptionEnum.OLD_LOGS && supportFileExceptionEnum != SupportFileExceptionEnum.LOG_FILE_MAX_SIZE_LIMIT_EXCEED;
    }

    @Override
    public void onProgressUpdate(String... values) {
        if (mSupportFileListener != null && values != null && values.length > 0) {
            mSupportFileListener.displayProgressMessage(values[0]);
        }
    }

    @Override
    public void onPostExecute(final File file) {
        if (mSupportFileListener != null) {
            // The error callback receives whatever file was produced, which is null when the
            // background work stopped early.
            if (mSupportFileListener.hasNoException()) {
                mSupportFileListener.onFileProcessingCompleted(file);
            } else {
                mSupportFileListener.onFileProcessingCompletedWithError(file, mSupportFileListener.getSupportFileException());
            }
        }
    }

    @Override
    public void onDisplayProgress(String message) {
        // Called from the background thread while the file is built; publishProgress hands the
        // message to onProgressUpdate on the UI thread.
        publishProgress(message);
    }
}
