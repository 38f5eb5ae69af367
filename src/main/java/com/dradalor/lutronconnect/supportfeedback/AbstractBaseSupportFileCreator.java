/*
 * Runs one support-file pass and relays its callbacks. launchFeedback clears the previous error,
 * keeps the UI listener weakly and starts a SupportFileCreatorTask, giving it the internal
 * ISupportFileListener. That listener passes setup, progress and completion events on to the UI
 * listener while it still exists. It sends the task's requests for extra logs to the subclass hook
 * fetchAdditionalLogs, and its requests for the base file to SupportFileCreator.
 * mSupportFileException is the shared error state: subclasses write it while fetching and the task
 * reads it through the listener. cleanUp cancels the stored task and then calls tearDown.
 */
package com.dradalor.lutronconnect.supportfeedback;

import android.content.Context;

import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.SupportFileCreator;
import com.dradalor.lutronconnect.common.SupportFileExceptionEnum;
import com.dradalor.lutronconnect.listener.FileProgressListener;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class AbstractBaseSupportFileCreator {

    private final static String LOGGER_TAG = "FeedbackDebug." + AbstractBaseSupportFileCreator.class.getSimpleName();
    protected final Context mContext;
    /**
     * A weak reference does not keep the UI listener reachable; once it has been collected, every
     * forwarded callback is dropped.
     */
    private WeakReference<IUISupportFileProcessListener> mUISupportListener;
    /**
     * Set back to NONE by setup and reset. Only non-null values replace it, so the latest error
     * recorded wins.
     */
    protected SupportFileExceptionEnum mSupportFileException = SupportFileExceptionEnum.NONE;
    private SupportFileCreatorTask mSupportFileCreatorTask;
    /**
     * Handed to each new task. UI events are forwarded only when a listener is present, while log
     * and file requests call back into this object.
     */
    private final ISupportFileListener mSupportFileListener = new ISupportFileListener() {

        @Override
        public void doSetup() {
            IUISupportFileProcessListener listener = getUIFeedbackListener();
            if (listener != null) {
                listener.doSetup();
            }
        }

        @Override
        public void onFileProcessingCompleted(File file) {
            IUISupportFileProcessListener listener = getUIFeedbackListener();
            if (listener != null) {
                listener.onFileProcessingCompleted(file);
            }
        }

        @Override
        public void onFileProcessingCompletedWithError(File file, SupportFileExceptionEnum supportFileException) {
            IUISupportFileProcessListener listener = getUIFeedbackListener();
            if (listener != null) {
                listener.onFileProcessingCompletedWithError(file, supportFileException);
            }
        }

        @Override
        public void displayProgressMessage(String progressMessage) {
            IUISupportFileProcessListener listener = getUIFeedbackListener();
            if (listener != null) {
                listener.displayProgressMessage(progressMessage);
            }
        }

        @Override
        public void onFetchAdditionalLogs() {
            // Subclasses report failures by setting mSupportFileException, not through a return
            // value, so the task must check hasNoException afterwards.
            fetchAdditionalLogs();
        }

        @Override
        public File onGetFeedbackSupportFile(FileProgressListener supportFileProgressListener) {
            return getFeedbackSupportFile(supportFileProgressListener);
        }

        @Override
        public boolean hasNoException() {
            // Read at call time, so it reflects any error set during fetchAdditionalLogs.
            return SupportFileHelper.hasNoSupportFileException(mSupportFileException);
        }

        @Override
        public SupportFileExceptionEnum getSupportFileException() {
            return mSupportFileException;
        }
    };

    protected AbstractBaseSupportFileCreator(Context context) {
        mContext = context;
    }

    public void launchFeedback(final IUISupportFileProcessListener UISupportListener) {
        // Clearing the error before the task starts keeps a previous run's error out of this run's
        // checks. The listener is stored before execute, so the task's first callbacks can reach
        // it.
        setup();
        this.mUISupportListener = new WeakReference<>(UISupportListener);
        startSupportFileCreatorTask();
    }

    protected void setup() {
        resetException();
    }

    protected void startSupportFileCreatorTask() {
        // Each launch creates a new task; cleanUp cancels only the task stored most recently.
        mSupportFileCreatorTask = new SupportFileCreatorTask(mSupportFileListener);
        mSupportFileCreatorTask.execute();
    }

    public void cleanUp() {
        AppLog.i(LOGGER_TAG, "Clean up");
        // Clearing the field after cancelling means a repeated cleanUp has nothing left to cancel,
        // but tearDown still runs each time.
        AndroidGeneralHelper.cancelAsyncTaskIfRunning(mSupportFileCreatorTask);
        mSupportFileCreatorTask = null;
        tearDown();
    }

    protected void reset() {
        AppLog.i(LOGGER_TAG, "Reset");
        resetException();
    }

    protected void resetException() {
        mSupportFileException = SupportFileExceptionEnum.NONE;
    }

    protected void setSupportFileException(final SupportFileExceptionEnum supportFileException) {
        // A null argument is ignored, and the current error stays in place.
        if (supportFileException != null) {
            AppLog.i(LOGGER_TAG, "Received Exception: " + supportFileException.name());
            mSupportFileException = supportFileException;
        }
    }

    private File getFeedbackSupportFile(FileProgressListener supportFileProgressListener) {
        // Builds the base support file and reports progress through the listener supplied by the
        // task.
        SupportFileCreator supportFileCreator = new SupportFileCreator(mContext);
        return supportFileCreator.createSupportFile(supportFileProgressListener);
    }

    /**
     * This method sets tear down the support file creator for any implementation clean up. For example, we can unregister receivers or other
     * listeners do to support file operations.
     */
    protected abstract void tearDown();

    /**
     * This method will contain logic related to additional logs. For example, Bridge and Alexa logs.
     */
    protected abstract void fetchAdditionalLogs();

    /**
     * This method will contain logic to stop all running operations which are related to support file.
     *
     * @return The method will return true if any active operation/request/waiting state is aborted.
     */
    public abstract boolean stopAdditionalLogsProcessIfApplicable();

    private IUISupportFileProcessListener getUIFeedbackListener() {
        // The reference is null before any launch, and its referent can be cleared by garbage
        // collection; in either case null is returned.
        if (mUISupportListener != null && mUISupportListener.get() != null) {
            return mUISupportListener.get();
        }
        return null;
    }
}
