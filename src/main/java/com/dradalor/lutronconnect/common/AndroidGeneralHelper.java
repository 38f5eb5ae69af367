package com.dradalor.lutronconnect.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;

import com.dradalor.lutronconnect.R;

/**
 * Static-only helpers for Android intents, dialogs and power state; the private constructor stops
 * instantiation.
 */
public class AndroidGeneralHelper {
    private static final String TAG = AndroidGeneralHelper.class.getSimpleName();

    private AndroidGeneralHelper() {
    }

    /**
     * Helper to cancel async tasks that are running
     *
     * @param asyncTasks the tasks
     */
    public static void cancelAsyncTaskIfRunning(AsyncTask... asyncTasks) {
        // A null array argument would throw here; null elements are skipped. Only tasks in RUNNING
        // state are cancelled, so PENDING tasks are left to start later.
        for (AsyncTask asyncTask : asyncTasks) {
            if (asyncTask != null) {
                if (asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // Passing true interrupts the worker thread, not just the result delivery.
                    asyncTask.cancel(true);
                }
            }
        }
    }

    /**
     * Helper to return a progress dialog
     *
     * @param resId Resource id of the message to show in progress dialog
     * @return Progress dialog
     */
    public static ProgressDialog getProgressDialog(Context context, int resId) {
        ProgressDialog mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(context.getString(resId));
        // Not cancelable, so the back button cannot dismiss it; the caller must dismiss it itself.
        mProgressDialog.setCancelable(false);

        return mProgressDialog;
    }

    /**
     * Prep intent to send email to certain addresses
     *
     * @param toAddresses Recipient email addresses
     * @return Email intent
     */
    public static Intent getEmailIntent(final Context context, final String[] toAddresses) {
        // ACTION_SEND with no MIME type set; any handler matching plain ACTION_SEND may be
        // offered.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, toAddresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.support_file_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.support_file_email_body));

        return intent;
    }

    /**
     * Returns an intent that can be used to send an email with the given arguments to people listed
     * in the array.
     *
     * @param addressArr         list of email addresses to send to
     * @param emailSubjectString string value to populate the subject of the email
     * @param emailBodyString    string value to populate the body of the email
     */
    public static Intent getEmailIntent(final String[] addressArr,
                                        final String emailSubjectString, final String emailBodyString) {

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.putExtra(Intent.EXTRA_EMAIL, addressArr);
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubjectString);
        intent.putExtra(Intent.EXTRA_TEXT, emailBodyString);

        return intent;
    }

    /**
     * Sends an email with the given arguments to people listed in the array.
     *
     * @param context            the context to use for starting an activity
     * @param addressArr         list of email addresses to send to
     * @param emailSubjectString string value to populate the subject of the email
     * @param emailBodyString    string value to populate the body of the email
     */

    public static void sendEmail(Context context, final String[] addressArr,
                                 final String emailSubjectString, final String emailBodyString) {

        // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to apps that handle mailto;
        // recipients travel only in EXTRA_EMAIL.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubjectString);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailBodyString);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, addressArr);

        try {
            String emailAppTitle = context.getString(R.string.email_hint);
            // Wrapping in a chooser lets the user pick an app each time instead of a saved
            // default.
            context.startActivity(Intent.createChooser(emailIntent,
                    emailAppTitle));
        } catch (android.content.ActivityNotFoundException ex) {
            // Shown when no activity can take the intent, so the user gets feedback instead of a
            // crash.
            GUIHelper.showAlertDialog(context,
                    context.getString(R.string.alert_message_error_sending_email),
                    context.getString(R.string.ok_button), null, null, null);
        }
    }

    /**
     * Opens an Android dialog to send a text containing the text in the given arguments.
     *
     * @param context                 the context to use for starting an activity
     * @param address                 the recipient of the text message
     * @param smsBodyString the message in the text
     */
    public static void sendTextMessage(Context context, String address, final String smsBodyString) {

        // prevent a null address pointer exception
        if (address == null) {
            // An empty address still produces a valid "sms:" URI, opening the composer with no
            // recipient.
            address = "";
        }
        Intent smsIntent = new Intent(Intent.ACTION_VIEW,
                Uri.fromParts("sms", address, null));

        // "sms_body" is a plain string key, not an Intent constant; handlers may ignore it.
        smsIntent.putExtra("sms_body", smsBodyString);

        try {
            context.startActivity(smsIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            GUIHelper.showAlertDialog(context,
                    context.getString(R.string.alert_message_error_sending_text),
                    context.getString(R.string.ok_button), null, null, null);
        }
    }

    /**
     * True when the app is not exempt from battery optimizations; below API 24 it always returns
     * false.
     */
    public static boolean isDeviceAtRiskFromDoze(Context context) {
        // Fetched before the version check, so it is unused on older releases.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isDeviceAtRiskFromDoze = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isDeviceAtRiskFromDoze = !powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        AppLog.d(TAG, "isDeviceAtRiskFromDoze : " + isDeviceAtRiskFromDoze);
        return isDeviceAtRiskFromDoze;
    }
}
