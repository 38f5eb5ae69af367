/*
 * Saves the builder session to the processor on a background thread while a progress dialog is
 * shown, then reports the outcome in a dialog. onPreExecute shows the spinner. doInBackground
 * checks whether the processor's XML timestamp still matches the session's, unless in demo mode,
 * and then calls BuilderManager.saveSession; status messages from the save reach the spinner
 * through publishProgress and onProgressUpdate. onPostExecute dismisses the spinner and turns the
 * BuildResult and BuilderManager's error details into dialogs. Callers override the onSuccess,
 * onFailure and exitBuilder hooks, and each retry runs as a new task that forwards to them.
 */
package com.dradalor.lutronconnect.builder;

import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.builder.BuilderConstant.BuilderUiHost;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.GUIHelper;
import com.dradalor.lutronconnect.common.DradalorConstant.BuildResult;
import com.dradalor.lutronconnect.common.TelnetReconnectHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.NullProgrammableObjectException;
import com.dradalor.lutronconnect.fragments.EditorFailedZonesFragment;
import com.dradalor.lutronconnect.manager.BuilderManager;
import com.dradalor.lutronconnect.manager.BuilderManager.BuildError;
import com.dradalor.lutronconnect.manager.BuilderManager.PropertyTweakResult;
import com.dradalor.lutronconnect.manager.RuntimeExportDataAndTimeTracker;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.manager.compatibility.CompatibilityManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;

/**
 * A task that saves the builder session to the processor.
 */
public class BuilderTask extends AsyncTask<Void, String, BuildResult> {
    /**
     * Activity used for dialogs, strings and the fragment manager; every dialog is shown only
     * while it is not finishing.
     */
    private final AppCompatActivity mContext;
    /**
     * Created in onPreExecute, updated by onProgressUpdate and dismissed first thing in
     * onPostExecute.
     */
    private ProgressDialog mSpinner;
    /**
     * Passed to saveSession, and copied into each retry task so a retry repeats the same kind of
     * save.
     */
    private final boolean mDeleteEvent;
    /**
     * Read once when the task is built, so a retry task reads the mode again.
     */
    private final boolean mIsDemoMode;

    /**
     * Saves without deleting the event.
     */
    public BuilderTask(AppCompatActivity context) {
        this(context, false);
    }

    public BuilderTask(AppCompatActivity context, boolean deleteEvent) {
        mContext = context;
        mDeleteEvent = deleteEvent;
        mIsDemoMode = ApplicationModeHelper.isDemoMode();
    }

    /**
     * Runs on the UI thread before doInBackground; the spinner cannot be cancelled, so the user
     * cannot dismiss it mid-save.
     */
    @Override
    protected void onPreExecute() {
        mSpinner = new ProgressDialog(mContext);
        mSpinner.setTitle(R.string.save);
        mSpinner.setCancelable(false);
        mSpinner.show();
    }

    @Override
    protected BuildResult doInBackground(Void... unused) {
        if (!mIsDemoMode) {
            // Check the timestamp of the XML. If the XML time has been changed then
            // notify the user that this device can't tweak.
            try {
                ProcessorSystem system = SystemManager.getInstance().getDefaultSystem();

                // Compares the timestamp recorded for this session's system with the one the
                // processor reports now.
                String sessionTimestamp = RuntimeExportDataAndTimeTracker.getInstance().getRuntimeExportDateAndTimeForSystem(system);
                String systemXMLTimestamp = TelnetManager.getInstance().getSystemXMLTimestamp();

                // If the timestamps indicate that the XML has been edited save the date, because even if the user cancels the task
                // it doesn't matter, they've been notified.
                if (!sessionTimestamp.equals(systemXMLTimestamp) && !TelnetReconnectHelper.checkXMLUpdatePostponed()) {
                    // The processor's timestamp is stored as the postponed date only when XML
                    // monitoring is unsupported; either way the save is skipped.
                    if (!CompatibilityManager.isXMLMonitoringSupported()) {
                        TelnetReconnectHelper.setXMLUpdatePostponedDate(systemXMLTimestamp);
                    }
                    return BuildResult.RESULT_OLD_TIMESTAMP;
                }
            } catch (SystemNotLoadedException e) {
                AppLog.e(e);
            }

            try {
                // Each status message from the save goes through publishProgress, which delivers
                // it to onProgressUpdate on the UI thread.
                boolean success =
                    BuilderManager.getInstance().saveSession(
                        mContext,
                        mDeleteEvent,
                        message -> publishProgress(message)
                    );
                return (success ? BuildResult.RESULT_BUILD_OK : BuildResult.RESULT_BUILD_FAILED);
            } catch (NullProgrammableObjectException e) {
                AppLog.e(e);
            }

            return BuildResult.RESULT_BUILD_FAILED;
        }

        // Demo mode never contacts the processor; onPostExecute treats this result like success.
        return BuildResult.RESULT_DEMO_MODE;
    }

    /**
     * Runs on the UI thread once the background work returns.
     */
    @Override
    protected void onPostExecute(BuildResult result) {
        GUIHelper.safelyDismissDialog(mSpinner);

        // All branches share this builder; by default backing out or pressing Cancel calls
        // onFailure, and later setNegativeButton calls replace that button.
        Builder builder = new Builder(mContext);
        builder.setOnCancelListener(dialog -> onFailure());
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> onFailure());

        switch (result) {
            case RESULT_OLD_TIMESTAMP:
                AnalyticsHelper.getInstance().setTweakingError(true);
                // With monitoring supported the user gets only an OK button, which calls
                // onFailure, and nothing is retried.
                if (CompatibilityManager.isXMLMonitoringSupported()) {
                    DradalorAnalytics.addAttributeValues("Created a Preset", "Error XML out of sync - XML monitoring enabled");
                    DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
                    builder.setNegativeButton(R.string.ok_button, (dialog, which) -> onFailure());
                    builder.setMessage(R.string.waiting_for_other_devices_editing);
                    if (mContext != null && !mContext.isFinishing()) {
                        builder.create().show();
                    }
                } else {
                    DradalorAnalytics.addAttributeValues("Created a Preset", "Error XML out of sync - XML monitoring not enabled");
                    DradalorAnalytics.tagEventWithOptions("Error in Tweaking");
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                        DradalorAnalytics.addAttributeValues("Action for Build Edit Warning", "Cancel action");
                        DradalorAnalytics.tagEventWithOptions("Warning for Build Edit");
                        onFailure();
                    });

                    // Save records that the user saved while this device's XML was out of date,
                    // then runs a new task to repeat the save.
                    builder.setPositiveButton(R.string.save, (dialog, which) -> {
                        DradalorAnalytics.addAttributeValues("Action for Build Edit Warning", "Save action");
                        DradalorAnalytics.tagEventWithOptions("Warning for Build Edit");
                        // Record the fact that the user saved even though this mobile device was out of date as far as XML goes
                        TelnetReconnectHelper.setXMLUpdatePostponed();
                        newRetryTask().execute();
                    });

                    // The user must choose Save or Cancel; back cannot dismiss the warning.
                    builder.setCancelable(false);
                    builder.setMessage(R.string.warning_save_while_others_editing);

                    if (mContext != null && !mContext.isFinishing()) {
                        builder.create().show();
                    }
                }
                break;

            case RESULT_DEMO_MODE:
                this.onSuccess();
                break;

            case RESULT_BUILD_FAILED:
                String errorMessage;
                // The error picks the message. Create-event, delete-event and audio-update
                // failures continue to the property and zone checks below. The two audio-selection
                // errors show a plain dialog and return with no retry and no onFailure call. Any
                // other error shows a single OK button that exits the builder.
                BuildError error = BuilderManager.getInstance().getBuildError();
                if(error != null) {
                    switch (error) {
                        case CREATE_EVENT_FAILED:
                            errorMessage = this.mContext.getString(R.string.timeclock_event_error_create_event);
                            break;
                        case DELETE_EVENT_FAILED:
                            errorMessage = this.mContext.getString(R.string.timeclock_event_error_delete_event);
                            break;
                        case AUDIO_UPDATE_FAILED:
                            errorMessage = mContext.getString(R.string.sonos_error_updating_preset);
                            break;
                        case AUDIO_PICO_FAILED_NO_SPEAKER_SELECTED:
                            errorMessage = mContext.getString(R.string.sonos_you_must_select_a_speaker);
                            GUIHelper.makeGenericDialogWindow(this.mContext, errorMessage);
                            return;
                        case AUDIO_UPDATE_FAILED_NO_FAVORITE_SELECTED:
                            errorMessage = mContext.getString(R.string.sonos_no_favorite_error);
                            GUIHelper.makeGenericDialogWindow(this.mContext, errorMessage);
                            return;
                        default:
                            AppLog.d("Builder Task: unable to save changes because programmable object is null");
                            errorMessage = this.mContext.getString(R.string.could_not_save_builder_changes);
                            builder.setMessage(errorMessage);
                            builder.setPositiveButton(R.string.ok_button,(dialog, which) ->
                                    this.exitBuilder()
                            );
                            builder.setCancelable(false);
                            if (mContext != null && !mContext.isFinishing()) {
                                builder.create().show();
                            }
                            return;
                    }
                }
                else
                    errorMessage = this.mContext.getString(R.string.could_not_save_builder_changes);

                // A nonzero noZones flag ends handling with its own dialog and onFailure.
                // Otherwise each nonzero flag adds one line. Example: CREATE_EVENT_FAILED with the
                // days and time flags set gives three lines: the create-event text, the days text
                // and the time text.
                PropertyTweakResult result1 = BuilderManager.getInstance().getFailedEventPropertyErrors();
                if (result1 != null && result1.hasError()) {
                    if (result1.noZones != 0) {
                        GUIHelper.makeGenericDialogWindow(mContext, mContext.getString(R.string.timeclock_event_must_have_zones));
                        this.onFailure();
                        return;
                    }
                    if (result1.days != 0) {
                        if (!errorMessage.equals("")) {
                            errorMessage += "\n";
                        }
                        errorMessage += this.mContext.getString(R.string.timeclock_event_tweak_error_days);
                    }
                    if (result1.modes != 0) {
                        if (!errorMessage.equals("")) {
                            errorMessage += "\n";
                        }
                        errorMessage += this.mContext.getString(R.string.timeclock_event_tweak_error_modes);
                    }
                    if (result1.name != 0) {
                        if (!errorMessage.equals("")) {
                            errorMessage += "\n";
                        }
                        errorMessage += this.mContext.getString(R.string.timeclock_event_tweak_error_name);
                    }
                    if (result1.time != 0) {
                        if (!errorMessage.equals("")) {
                            errorMessage += "\n";
                        }
                        errorMessage += this.mContext.getString(R.string.timeclock_event_tweak_error_time);
                    }
                }
                // The count serves as both plural quantity and format argument. For example, count
                // 3 picks the plural form for 3 and inserts "3". Only then are the More info and
                // Not now buttons added.
                int count = BuilderManager.getInstance().getFailedZones().size();
                if (count > 0) {
                    if (!errorMessage.equals(""))
                        errorMessage += "\n";

                    errorMessage += this.mContext.getResources().getQuantityString(R.plurals.build_tweak_error_save, count, count);

                    // If the failed-zones fragment is already on screen it is popped first, so the
                    // back stack holds one copy. The new one is then put in the host's container
                    // and added to the back stack, so back returns to the editor, and onFailure is
                    // called.
                    builder.setNeutralButton(R.string.more_info, (dialog, which) -> {
                        BuilderUiHost host = BuilderManager.getInstance().getCurrentUIHost();

                        if (mContext.getSupportFragmentManager().findFragmentById(host.getFragmentContainerID()) instanceof EditorFailedZonesFragment) {
                            this.mContext.getSupportFragmentManager().popBackStack();
                        }

                        FragmentTransaction transaction = mContext.getSupportFragmentManager().beginTransaction();
                        EditorFailedZonesFragment newFragment = new EditorFailedZonesFragment();
                        transaction.replace(host.getFragmentContainerID(), newFragment);
                        transaction.addToBackStack(null);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.commit();

                        this.onFailure();
                    });
                    builder.setNegativeButton(R.string.not_now, (dialog, which) -> this.onFailure());
                }
                builder.setMessage(errorMessage);
                // Retry is offered for every failure that reaches this point, and it runs as a new
                // task.
                builder.setPositiveButton(R.string.retry,(dialog, which) ->
                        newRetryTask().execute()
                );
                if (mContext != null && !mContext.isFinishing()) {
                    builder.create().show();
                }
                break;

            // A successful save calls onSuccess, which by default leaves the builder.
            case RESULT_BUILD_OK:
                this.onSuccess();
                break;

            default:
                break;
        }
    }

    /**
     * Only the first message is shown. mSpinner is set because onPreExecute always runs before any
     * progress update.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        String message = values[0];

        mSpinner.setMessage(message);
    }

    public void onSuccess() {
        // Leave the builder once the changes are saved.
        this.exitBuilder();
    }

    /**
     * Empty hook called when the user backs out, declines or opens the failed-zone details without
     * saving; callers override it.
     */
    public void onFailure() {}

    /**
     * Empty hook called after a successful save and after the OK button of an unrecoverable error;
     * callers override it to leave the builder.
     */
    public void exitBuilder() {}

    /**
     * A retry runs as a new task because an AsyncTask can be executed only once. The new task keeps
     * the delete flag and forwards its callbacks to this task so the caller's overrides still run.
     */
    private BuilderTask newRetryTask() {
        // BuilderTask.this is the task that showed the dialog, so a chain of retries forwards
        // every hook back to the first task's overrides.
        return new BuilderTask(mContext, mDeleteEvent) {
            @Override
            public void onSuccess() {
                BuilderTask.this.onSuccess();
            }

            @Override
            public void onFailure() {
                BuilderTask.this.onFailure();
            }

            @Override
            public void exitBuilder() {
                BuilderTask.this.exitBuilder();
            }
        };
    }
}
