/*
 * Fetches MQTT credentials for a processor system from a server, then saves the system as the
 * default and tells the listener. The request is an AuthorizationCallable run by a TaskComposer,
 * with a progress dialog shown while it runs and the result handled on the UI thread. Failures are
 * sorted by exception type into a wrong-application dialog, an unable-to-authorize dialog, or a
 * server-not-responding dialog with retry and logout. The activity is held weakly, and nothing is
 * requested if it is gone. The flag set by downloadCertificatesWithoutUserInteraction decides how
 * the unable-to-authorize case is shown.
 */
package com.dradalor.lutronconnect.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dradalor.cloudthings.AuthorizationException;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.cloud.exception.AuthException;
import com.dradalor.lutronconnect.common.callable.AuthorizationCallable;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.taskframework.TaskComposer;

import java.lang.ref.WeakReference;

public class SystemCertificateManager {
    private static final String LOGGER_TAG = "SystemCertificateManager";
    /**
     * Held weakly so this manager does not keep the activity alive; each request first checks that
     * it still exists.
     */
    private final WeakReference<Activity> mActivity;
    private final OnSystemAuthorizationListener mAuthorizationListener;
    /**
     * Nothing in this class sets it back to false, so once set, later failures on this instance
     * use the retry and logout dialog, whichever download method started them.
     */
    private boolean mIsForcedDownload;

    private final DialogInterface.OnClickListener mOnOkClickListener = (dialog, id) -> dialog.dismiss();

    /**
     * Used by the server-not-responding dialog and the forced unable-to-authorize dialog; a click
     * does nothing when no listener was given.
     */
    private final DialogInterface.OnClickListener mOnLogoutOptionListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mAuthorizationListener != null) {
                mAuthorizationListener.onLogoutOptionClicked();
            }
        }
    };

    public interface OnSystemAuthorizationListener {
        void onAuthorizedSystem(ProcessorSystem processorSystem);

        void onLogoutOptionClicked();
    }

    public SystemCertificateManager(final Activity activity, final OnSystemAuthorizationListener authorizationListener) {
        mActivity = new WeakReference<>(activity);
        mAuthorizationListener = authorizationListener;
    }

    public void downloadCertificates(final ProcessorSystem system) {
        getAuthorizationCertificates(system);
    }

    public void downloadCertificatesWithoutUserInteraction(final ProcessorSystem system) {
        mIsForcedDownload = true;
        getAuthorizationCertificates(system);
    }

    /**
     * get the certificates from the server
     */
    private void getAuthorizationCertificates(final ProcessorSystem system) {
        String accessToken = SystemManager.getInstance().getAccessToken();

        // If the activity has been collected, the call returns with no request, no dialog and no
        // listener callback.
        final Activity activity = getReferenceOfActivity();
        if (activity != null) {
            final ProgressDialog progressDialog = AndroidGeneralHelper.getProgressDialog(
                            activity,
                            R.string.loading
            );
            progressDialog.show();
            TaskComposer taskComposer = new TaskComposer(new AuthorizationCallable(
                    accessToken, system.getMacAddress(), system.getMqttCredentials(), true));

            // Running the callback on the UI thread executor lets it hide the dialog, show new
            // dialogs and call the listener.
            taskComposer.execute((result, allResultsAreExceptions) -> {
                progressDialog.hide();

                if (allResultsAreExceptions) {
                    // Only the first result is inspected; with a single callable composed, that is
                    // its failure.
                    Exception taskException = (Exception) result.get(0);
                    if (taskException instanceof AuthorizationException) {
                        AuthorizationException authorizationException = (AuthorizationException) taskException;
                        // Only AuthorizedWithWrongApplication gets the wrong-app dialog; every
                        // other error is logged and shown as unable to authorize.
                        switch (authorizationException.getError()) {
                            case AuthorizedWithWrongApplication:
                                showCasetaAppDialog(activity, mOnOkClickListener);
                                break;
                            default:
                                showUnableToAuthorizeDialog(activity, system);
                                AppLog.i(LOGGER_TAG, "Unable to connect " + authorizationException.getError());
                                break;
                        }
                    } else if (taskException instanceof AuthException) {
                        showUnableToAuthorizeDialog(activity, system);
                        AppLog.e(LOGGER_TAG, "Unable to connect " + taskException.getMessage());
                    } else {
                        // Any other exception is treated as the server not responding; retry
                        // repeats the whole request for the same system.
                        GUIHelper.showServerNotRespondingDialog(activity, getRetryOptionSelectListener(system), mOnLogoutOptionListener);
                    }
                } else {
                    // The credentials are stored on the system before the listener is called, so
                    // the listener receives the updated system.
                    system.setMQTTCredentials(result);
                    SystemManager.getInstance().addOrUpdateSystemAndSetAsDefault(
                            activity.getApplicationContext(),
                            result,
                            system.getMacAddress(),
                            system.getUrl()
                    );

                    if (mAuthorizationListener != null) {
                        mAuthorizationListener.onAuthorizedSystem(system);
                    }
                }
            }, TaskComposer.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Retry reenters getAuthorizationCertificates, so each attempt shows a fresh progress dialog
     * and can fail into the same dialogs again.
     */
    private DialogInterface.OnClickListener getRetryOptionSelectListener(final ProcessorSystem system) {
        return (dialog, id) -> getAuthorizationCertificates(system);
    }

    /**
     * The positive button opens the store page for a fixed package; the negative button uses the
     * given listener, which here only dismisses.
     */
    private void showCasetaAppDialog(final Activity activity, final DialogInterface.OnClickListener listener) {
        GUIHelper.showAlertDialog(
            activity,
            activity.getString(R.string.err_title_wrong_app),
            activity.getString(R.string.err_message_wrong_app),
            activity.getString(R.string.err_action_ok_wrong_app),
            (dialog, id) -> GeneralHelper.navigateToGooglePlayStorePackage(activity, "com.dradalor.mmw"),
            activity.getString(R.string.cancel),
            listener
        );
    }

    private void showUnableToAuthorizeDialog(final Context context, final ProcessorSystem system) {
        // The system's display name is formatted into the string resource to build the message.
        String message = String.format(context.getString(R.string.unable_to_connect_to_home), system.getDisplayName(mActivity.get()));

        // A forced download makes the user choose retry or logout; otherwise a generic message
        // window is shown.
        if(mIsForcedDownload) {
            GUIHelper.showAlertDialog(
                    context,
                    "",
                    message,
                    context.getString(R.string.retry),
                    getRetryOptionSelectListener(system),
                    context.getString(R.string.logout),
                    mOnLogoutOptionListener
            );
        } else {
            GUIHelper.makeGenericDialogWindow(context, message);
        }
    }

    private Activity getReferenceOfActivity() {
        return mActivity.get();
    }
}
