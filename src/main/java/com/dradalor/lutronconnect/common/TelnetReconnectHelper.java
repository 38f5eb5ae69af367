package com.dradalor.lutronconnect.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.dradalor.lutronconnect.ConnectApplication;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.listener.XMLMonitoringNoticeReceiver;
import com.dradalor.lutronconnect.manager.RuntimeExportDataAndTimeTracker;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.TelnetManager;

/**
 * The reconnect logic shared by the connected screens. When the connection to the bridge drops,
 * it tries once to connect again on a background thread (showing a progress popup unless asked to
 * reconnect silently), then sends the outcome to the screen's handler: the screen asks
 * {@link #connected()} and, when still disconnected, reads the reason with
 * {@link #getDisconnectReasonFromMsg(Message)} and shows {@link #showUnableToConnectScreen}.
 * It also tells the user when the home's data (the project XML) on the bridge is newer than the
 * app's copy, unless the user chose to go on with the old copy (postponed the update), and, while
 * the screen is in front, loads the home's data again when the bridge announces that it changed.
 */
public class TelnetReconnectHelper implements XMLMonitoringNoticeReceiver {

    /**
     * Tag for AppLog entries from this helper.
     */
    private static final String LOGGER_TAG = TelnetReconnectHelper.class.getSimpleName();

    /** Preference holding the bridge XML timestamp that the user was already told about. */
    private static final String XML_UPDATE_POSTPONED_DATE = "xml_update_postponed_date";

    /** Set when the user goes on with the app's copy of the home data. */
    private static volatile boolean sXMLUpdatePostponed = false;

    /**
     * Used for the UI thread, the popup and the dashboard intent, so it must be a live screen.
     */
    private final Activity mActivity;
    /**
     * Receives exactly one message per reconnect attempt, whose obj is a ConnectivityErrorEnum.
     */
    private final Handler mHandler;
    /**
     * Built once and reused by later reconnects until dismissPopups drops it, so repeated attempts
     * do not stack popups.
     */
    private ProgressDialog mReconnectingDialog;
    /**
     * Read and written only under this object's lock in handleDisconnect; it holds the last
     * attempt started.
     */
    private Thread mReconnectThread;

    public TelnetReconnectHelper(final Activity activity, final Handler handler) {
        mActivity = activity;
        mHandler = handler;
    }

    /**
     * Starts a reconnect when the connection was lost while the screen was away, and listens for
     * the bridge's notices of changed home data until {@link #reset()}.
     */
    public void reconnectIfNeeded() {
        // Registered whether or not a reconnect follows, so change notices are heard while the
        // screen is in front.
        TelnetManager.getInstance().addXMLMonitoringReceiver(this);
        // Demo mode has no bridge, so it never reconnects.
        if (!ApplicationModeHelper.isDemoMode() && !TelnetManager.getInstance().isConnected()) {
            handleDisconnect(TelnetManager.getInstance().getDisconnectReason());
        }
    }

    /**
     * Shows the progress popup while reconnecting.
     */
    public void handleDisconnect(final ConnectivityErrorEnum disconnectReason) {
        handleDisconnect(disconnectReason, false);
    }

    /**
     * Tries once to connect again, on a background thread, and sends the outcome to the handler,
     * with the reason of the disconnection as the message's object. A reconnect already running
     * is not started twice.
     *
     * @param reconnectSilently true to show no progress popup meanwhile
     */
    public synchronized void handleDisconnect(final ConnectivityErrorEnum disconnectReason,
                                              final boolean reconnectSilently) {
        // An attempt still running will send its own outcome; starting another would post a second
        // message to the handler.
        if (mReconnectThread != null && mReconnectThread.isAlive()) {
            return;
        }
        AppLog.i(LOGGER_TAG, "Disconnected (" + disconnectReason + "), reconnecting");
        if (!reconnectSilently) {
            // The popup is posted to the UI thread, so this may be called from any thread.
            showReconnectingPopup();
        }
        // reconnectTelnet blocks, so it runs off the UI thread; the lock is released as soon as
        // the thread starts.
        mReconnectThread = new Thread(() -> {
            final boolean reconnected = TelnetManager.getInstance().reconnectTelnet();
            final Message message = mHandler.obtainMessage();
            // NONE on success. Otherwise the manager's current reason is used, or the reason
            // passed in when the manager has none. For example, a failed attempt with the manager
            // at NONE and PACKET_LOST passed in sends PACKET_LOST.
            message.obj = reconnected ? ConnectivityErrorEnum.NONE
                    : reasonOrDefault(TelnetManager.getInstance().getDisconnectReason(), disconnectReason);
            mHandler.sendMessage(message);
        });
        mReconnectThread.start();
    }

    /**
     * @return true when the bridge is connected again.
     */
    public boolean connected() {
        return TelnetManager.getInstance().isConnected();
    }

    /**
     * @return the reason of the disconnection that a message from this helper carries;
     * NO_CONNECTION when it carries none.
     */
    public ConnectivityErrorEnum getDisconnectReasonFromMsg(final Message msg) {
        // NONE counts as carrying no reason, so a success message also yields NO_CONNECTION;
        // callers ask connected() first.
        if (msg != null && msg.obj instanceof ConnectivityErrorEnum
                && msg.obj != ConnectivityErrorEnum.NONE) {
            return (ConnectivityErrorEnum) msg.obj;
        }
        return ConnectivityErrorEnum.NO_CONNECTION;
    }

    /**
     * Takes away the popups this helper shows.
     */
    public void dismissPopups() {
        if (mReconnectingDialog != null && mReconnectingDialog.isShowing()) {
            GUIHelper.safelyDismissDialog(mReconnectingDialog);
        }
        mReconnectingDialog = null;
    }

    /**
     * Opens the dashboard in its disconnected state, which tells the reason and offers retry and
     * help.
     */
    public void showUnableToConnectScreen(final ConnectivityErrorEnum disconnectReason) {
        // A finishing screen opens nothing.
        if (mActivity.isFinishing()) {
            return;
        }
        final Intent intent = new Intent(mActivity, DashboardActivity.class);
        // The enum is put as a Serializable, which is read back by name.
        intent.putExtra(DradalorConstant.EXTRA_DISCONNECT_REASON, disconnectReason);
        // CLEAR_TOP with SINGLE_TOP closes the screens above an existing dashboard and hands it
        // this intent instead of making a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mActivity.startActivity(intent);
    }

    /**
     * Stops waiting for a reconnect (the outcome of one still running is dropped) and for the
     * bridge's notices of changed home data.
     */
    public void reset() {
        TelnetManager.getInstance().removeXMLMonitoringReceiver(this);
        // A null token removes every pending message and callback of this handler, including the
        // screen's own.
        mHandler.removeCallbacksAndMessages(null);
        dismissPopups();
    }

    /**
     * The bridge's home data changed through another connection: loads it again through the app's
     * connection flow (the splash downloads and parses it), as the resync dialog's OK does.
     */
    @Override
    public void reloadXML(final String path) {
        AppLog.i(LOGGER_TAG, "Home data changed on the bridge (" + path + "), reloading");
        // The notice may come on a connection thread, so the connection flow is started from the
        // UI thread.
        mActivity.runOnUiThread(() -> ConnectivityErrorHelper.tryToReconnect(mActivity.getApplicationContext()));
    }

    /**
     * Reads the bridge's XML timestamp on a background thread and, when the bridge holds other home
     * data than the app, offers to load it, unless the user chose to go on with the app's copy
     * (for this run of the app, or for this very data).
     */
    public void checkIfXmlIsOutOfDate(final Activity activity) {
        new Thread(() -> {
            // Asks the bridge, so this must not run on the UI thread.
            final String systemXMLTimestamp = TelnetManager.getInstance().getSystemXMLTimestamp();
            String sessionTimestamp = null;
            try {
                sessionTimestamp = RuntimeExportDataAndTimeTracker.getInstance()
                        .getRuntimeExportDateAndTimeForSystem(SystemManager.getInstance().getDefaultSystem());
            } catch (SystemNotLoadedException e) {
                AppLog.e(LOGGER_TAG, "No system to compare the XML timestamp with", e);
            }
            // With no timestamp from the bridge there is nothing to compare and no dialog.
            if (systemXMLTimestamp == null) {
                return;
            }
            // A null session timestamp (no system loaded) never matches, so the dialog may still
            // be offered.
            if (systemXMLTimestamp.equals(sessionTimestamp)) {
                // the app's data is up to date again
                sXMLUpdatePostponed = false;
            } else if (!sXMLUpdatePostponed
                    && !systemXMLTimestamp.equals(getPreferences().getString(XML_UPDATE_POSTPONED_DATE, null))) {
                activity.runOnUiThread(() -> {
                    // The screen may have closed while the timestamp was being read.
                    if (!activity.isFinishing()) {
                        showResyncDialog(activity);
                    }
                });
            }
        }).start();
    }

    /**
     * Tells the user that the home's data changed on the bridge and offers to load it again, which
     * restarts the app's connection flow. Declining postpones the update.
     */
    public static void showResyncDialog(final Context context) {
        // AlertDialog needs an activity context to get a window; the OK button starts the flow
        // with the application context.
        new AlertDialog.Builder(context)
                .setMessage(R.string.home_data_updated)
                .setPositiveButton(R.string.ok_button,
                        (dialog, which) -> ConnectivityErrorHelper.tryToReconnect(context.getApplicationContext()))
                .setNegativeButton(R.string.cancel, (dialog, which) -> setXMLUpdatePostponed())
                .show();
    }

    /**
     * @return true when the user chose, in this run of the app, to go on with the app's copy of
     * the home data although the bridge holds newer data.
     */
    public static boolean checkXMLUpdatePostponed() {
        return sXMLUpdatePostponed;
    }

    /**
     * Records that the user goes on with the app's copy of the home data, until the app's data is
     * found up to date again.
     */
    public static void setXMLUpdatePostponed() {
        // Static and never saved, so it lasts only until the process ends.
        sXMLUpdatePostponed = true;
    }

    /**
     * Records the bridge XML timestamp that the user was already told about, so that the same data
     * is not announced again.
     */
    public static void setXMLUpdatePostponedDate(final String systemXMLTimestamp) {
        // apply() writes in the background, but getString sees the new value at once.
        getPreferences().edit().putString(XML_UPDATE_POSTPONED_DATE, systemXMLTimestamp).apply();
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ConnectApplication.getContext());
    }

    private static ConnectivityErrorEnum reasonOrDefault(final ConnectivityErrorEnum reason,
                                                         final ConnectivityErrorEnum fallback) {
        // NONE would mean the attempt succeeded, so it is treated the same as no reason.
        if (reason != null && reason != ConnectivityErrorEnum.NONE) {
            return reason;
        }
        // Never returns NONE or null.
        return fallback != null ? fallback : ConnectivityErrorEnum.NO_CONNECTION;
    }

    private void showReconnectingPopup() {
        mActivity.runOnUiThread(() -> {
            if (mActivity.isFinishing()) {
                return;
            }
            if (mReconnectingDialog == null) {
                mReconnectingDialog = new ProgressDialog(mActivity);
                // The user cannot dismiss it; it stays until dismissPopups.
                mReconnectingDialog.setCancelable(false);
                mReconnectingDialog.setMessage(mActivity.getString(R.string.connecting_to_system));
            }
            mReconnectingDialog.show();
        });
    }
}
