package com.dradalor.lutronconnect.supportfeedback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import androidx.core.content.FileProvider;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AndroidGeneralHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.SupportFileExceptionEnum;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.supportfeedback.enums.SupportLogsOptionEnum;

import java.io.File;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helper class that facilitates the support file creation.
 * Delegates the support file creation related work to individual specialized Creators.
 * Support file (zip) is created and mails are send.
 *
 */
public class SupportFileManager implements IUISupportFileProcessListener {

    /**
     * Created lazily by showProgressLoader and reused on every later launch, so a relaunch from
     * the old-logs dialog updates the same dialog instead of stacking another one.
     */
    private ProgressDialog                          mProgressDialog;

    private static final String                     LOGGER_TAG                = "FeedbackDebug."
                                                                                      + SupportFileManager.class
                                                                                              .getSimpleName();
    private static final String                     SUPPORT_FILE_MIME_TYPE    = "application/zip";

    /**
     * Turns the system's log token timestamp into readable text for the old-logs message.
     * SimpleDateFormat is not thread safe, so this shared instance should only be used from the UI
     * thread, as handleOldLogsException does.
     */
    private static final Format                     LOGS_TIMESTAMP_FORMAT =
                                                      new SimpleDateFormat(
                                                              "hh:mm:ss a MM/dd/yyyy",
                                                              Locale.getDefault());

    private final Activity                          mActivity;

    private final ProcessorSystem                   mSystem;

    private final SupportLogsOptionEnum             mSupportLogsOption;

    private final ISupportManagerListener            mSupportManagerListener;

    private final AbstractBaseSupportFileCreator    mSupportFileCreator;

    private Intent                                  mCustomEmailIntent;

    public SupportFileManager(final Activity activity,
            final SupportLogsOptionEnum supportLogsOption, ProcessorSystem system,
            boolean processorLogsSupported,
            final ISupportManagerListener supportManagerListener) {
        mActivity = activity;
        mSupportLogsOption = supportLogsOption;
        mSystem = system;
        // The factory picks the creator from the chosen log option and processor support. It is
        // made once, so a later reset or cleanUp acts on this same creator.
        mSupportFileCreator =
                SupportFileCreatorFactory.getSupportFileCreator(mActivity, mSupportLogsOption,
                        mSystem, processorLogsSupported);
        mSupportManagerListener = supportManagerListener;
    }

    /**
     * Set the {@link Intent} that will be used to return the resulting support file via email. The support file is returned as attachment
     * in this email intent. This is optional, the default option is to use {@link AndroidGeneralHelper#getEmailIntent}.
     * 
     * @param emailIntent email intent to use for returning the support file.
     * @return SupportFileManager instance.
     */
    public SupportFileManager setCustomEmailIntent(final Intent emailIntent) {
        mCustomEmailIntent = emailIntent;
        return this;
    }

    /**
     * The progress loader is shown before the creator starts, so that progress messages from the
     * creator have a dialog to update. STARTED is reported once the creator has been launched.
     */
    public void launchFeedback() {
        AppLog.i(LOGGER_TAG, "launchFeedback");
        showProgressLoader();
        mSupportFileCreator.launchFeedback(this);
        mSupportManagerListener.onSupportLogProcessStateUpdated(SupportLogManagerState.STARTED);
    }

    /**
     * Called by the creator before it gathers logs. It empties the bridge log directory and then
     * recreates it, so leftover temporary files never get into the new package.
     */
    @Override
    public void doSetup() {
        // do any initial setup that is needed before actually proceeding with
        // processing
        // to get the logs

        // pre-create the bridge log directory before proceeding

        createBridgeLogDirectoryIfNotExist();
    }

    /**
     * Reports COMPLETED and closes the loader before the email client opens. This also runs after
     * the user picks "proceed" on an error alert, so a null supportFile still opens the email,
     * just with no attachment.
     */
    @Override
    public void onFileProcessingCompleted(final File supportFile) {
        mSupportManagerListener.onSupportLogProcessStateUpdated(SupportLogManagerState.COMPLETED);

        GUIHelper.safelyDismissDialog(mProgressDialog);
        if (mActivity != null) {
            final String[] emailAddressess =
                    {mActivity.getResources().getString(R.string.support_email)};

            // open up an empty email, with support file address already
            // selected
            final Intent emailIntent =
                    mCustomEmailIntent != null ? mCustomEmailIntent
                            : AndroidGeneralHelper.getEmailIntent(mActivity, emailAddressess);
            // The zip MIME type also replaces whatever type a custom intent had set.
            emailIntent.setType(SUPPORT_FILE_MIME_TYPE);
            // Add the support file to the intent
            if (supportFile != null) {
                // The file is shared through a FileProvider content URI, so the authority string
                // has to match the provider declared for the app, or getUriForFile throws.
                emailIntent.putExtra(
                        Intent.EXTRA_STREAM,
                        FileProvider.getUriForFile(mActivity,
                                mActivity.getString(R.string.file_provider_authority), supportFile));
            } else {
                AppLog.i(LOGGER_TAG, "Support file is null");
            }
            // Start email activity
            startEmailClient(mActivity, emailIntent);
        }
    }

    /**
     * Implementing class should call this if there was an Exception
     * (of normal type) while processing the support files.
     *
     * Makes a best effort to get the attachment file here to pass it regardless.
     *
     * @param supportFileException From {@link SupportFileExceptionEnum}
     * @param supportFile support file created so far, may be null
     */
    @Override
    public void onFileProcessingCompletedWithError(
            final File supportFile,
            final SupportFileExceptionEnum supportFileException) {
        // COMPLETED is reported before the user answers the error dialog, so a listener may see
        // COMPLETED and then, after "continue" or "new logs", see STARTED again.
        mSupportManagerListener.onSupportLogProcessStateUpdated(SupportLogManagerState.COMPLETED);
        GUIHelper.safelyDismissDialog(mProgressDialog);
        if (mActivity != null) {
            // Check to see if this condition is a user skippable error
            // (like we couldn't find system data)
            // and if so give them a chance to continue using the log files we
            // have
            // otherwise just alert the exception
            String errorMsg;

            // OLD_LOGS and the size limit have their own flows. Every other error shows an alert
            // whose positive button goes on with whatever supportFile was made so far.
            switch (supportFileException) {
                case OLD_LOGS:
                    handleOldLogsException();
                    break;
                case LOG_FILE_MAX_SIZE_LIMIT_EXCEED:
                    handleMaxSizeReachedException();
                    break;
                default:
                    try {
                        errorMsg =
                                mActivity.getResources().getString(
                                        supportFileException.getErrorMessageToDisplay());
                    } catch (Resources.NotFoundException e) {
                        // If the error has no usable string resource, a fixed fallback message is
                        // shown instead, so the alert never has an empty body.
                        AppLog.d(LOGGER_TAG, "I don't like empty alert dialogs");
                        AppLog.e(e);
                        errorMsg =
                                mActivity.getResources().getString(
                                        R.string.error_msg_bridge_ip_unavailable);
                    }

                    DialogInterface.OnClickListener positiveClickListener =
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog,
                                        final int which) {
                                    onFileProcessingCompleted(supportFile);
                                }

                            };
                    GUIHelper.showAlertDialog(mActivity,
                            mActivity.getString(R.string.alert_title_error),
                            errorMsg, mActivity
                                    .getString(R.string.option_proceed_without_system_data),
                            positiveClickListener,
                            mActivity.getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog,
                                        final int which) {
                                    dialog.dismiss();
                                }
                            });
                    break;
            }

        }
    }

    /**
     * Shows the message without a retry option and resets the system log token, so the next
     * attempt starts a fresh package instead of reusing the oversized one.
     */
    private void handleMaxSizeReachedException() {
        AppLog.i(LOGGER_TAG, "Max log file size error reached. Showing alert to the user");
        String msg =
                mActivity.getString(SupportFileExceptionEnum.LOG_FILE_MAX_SIZE_LIMIT_EXCEED
                        .getErrorMessageToDisplay());
        GUIHelper.makeGenericDialogWindow(mActivity, msg);

        SystemManager.getInstance().resetSystemLogToken();
    }

    /**
     * Asks whether to reuse logs from the stored token's timestamp. "Yes" relaunches with the
     * current token. "No" resets the creator and clears the token first, so the relaunch asks the
     * bridge for new logs.
     */
    private void handleOldLogsException() {
        final String msg =
                mActivity.getResources().getString(
                        SupportFileExceptionEnum.OLD_LOGS.getErrorMessageToDisplay(),
                        LOGS_TIMESTAMP_FORMAT.format(new Date(mSystem.getLogsTokenTimestamp())));

        DialogInterface.OnClickListener positiveClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AppLog.i(LOGGER_TAG,
                                "Old Log pop up - continue with old logs action selected.");
                        launchFeedback();
                    }
                };

        DialogInterface.OnClickListener negativeClickListener =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AppLog.i(LOGGER_TAG, "Old Log pop up - new logs action selected.");
                        mSupportFileCreator.reset();
                        SystemManager.getInstance().resetSystemLogToken();
                        launchFeedback();
                    }
                };

        GUIHelper.showAlertDialog(mActivity, null, msg, mActivity.getString(R.string.yes),
                positiveClickListener
                , mActivity.getString(R.string.no), negativeClickListener);
    }

    @Override
    public void displayProgressMessage(final String msg) {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(msg);
        }
    }

    /**
     * Bridge-related options show the bridge-pulling message, and all others show the generic
     * loading text.
     */
    private void showProgressLoader() {
        int msgId = R.string.loading;
        if (mSupportLogsOption == SupportLogsOptionEnum.APP_BRIDGE
                || mSupportLogsOption == SupportLogsOptionEnum.APP_BRIDGE_PROCESSOR) {
            msgId = R.string.info_pulling_bridge_logs;
        }

        if (mProgressDialog == null) {
            mProgressDialog = AndroidGeneralHelper.getProgressDialog(mActivity, msgId);
        } else {
            mProgressDialog.setMessage(mActivity.getString(msgId));
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * Starts an email client to send the support file.
     *
     * @param context The context to start the activity.
     * @param emailIntent Android implicit intent for the email client.
     */
    private void startEmailClient(final Context context, final Intent emailIntent) {
        AppLog.i(LOGGER_TAG, "Starting email client");
        // The intent is started only if an activity can handle it. When none can, nothing opens
        // and onEmailClientOpened is not called.
        if (GeneralHelper.isIntentSafe(context, emailIntent)) {
            context.startActivity(emailIntent);

            if (mSupportManagerListener != null) {
                mSupportManagerListener.onEmailClientOpened();
            }
        }
    }

    /*
     * This methods deletes all files and sub directories from the provided
     * directory file.
     */
    private void cleanLogDirectory(File directory) {
        if (directory.exists() && directory.isDirectory()) {
            File[] children = directory.listFiles();
            for (File f : children) {
                cleanLogDirectory(f);
            }
        }
        directory.delete();
    }

    private void createBridgeLogDirectoryIfNotExist() {
        final File bridgeLogFileDir = SupportFileHelper.getBridgeLogFileDirectory(mActivity);

        // Clean this directory to remove any temporary files that are added
        // while creating
        // support file but not deleted
        cleanLogDirectory(bridgeLogFileDir);

        // mkdir creates only the last level, so the parent directory must already exist.
        if (!bridgeLogFileDir.exists()) {
            bridgeLogFileDir.mkdir();
        }
    }

    /**
     * Cleaning up up the object will stop further processing of files.
     * Calling this will be LAST RESORT to the support file manager.
     * See impact of calling it before using it.
     *
     * Before starting a new instance of file manager be sure to call it once.
     */
    public void cleanUp() {
        if (mSupportFileCreator != null) {
            mSupportFileCreator.cleanUp();
        }
    }

    public boolean stopWaitingForAdditionalLogs(){
        AppLog.i(LOGGER_TAG, "stopWaitingForAdditionalLogs");
        return mSupportFileCreator.stopAdditionalLogsProcessIfApplicable();
    }

    public interface ISupportManagerListener {
        /**
         * Callback to notify that the user is ready to send the support log.
         */
        void onEmailClientOpened();

        /**
         * Callback to track the support log state updates e.g. started and completed.
         *
         * @param state Support log manager state updates.
         */
        void onSupportLogProcessStateUpdated(SupportLogManagerState state);
    }

    /**
     * State change for the support log process.
     */
    public enum SupportLogManagerState {
        /**
         * Log processing has started.
         */
        STARTED,
        /**
         * Log processing has completed.
         */
        COMPLETED
    }
}
