/*
 * Runs a favorite widget button press or a widget refresh, as selected by the intent's
 * "scene_position" extra, and connects over telnet first when no connection exists. A valid
 * position resolves a favorite whose button and parent device are stored in mDevice and mButton.
 * pressSceneButton then sends the press, right away or from telnetConnected. Every press or
 * refresh ends in requestButtonUpdates, which redraws the widget, leaves the foreground and
 * reports to the single registered listener. A failed connection ends in telnetDisconnected, which
 * shows a toast, restores button states and reports an error.
 */
package com.dradalor.lutronconnect.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.AnalyticsHelper;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ConnectivityErrorHelper;
import com.dradalor.lutronconnect.common.StrategyStore;
import com.dradalor.lutronconnect.common.WidgetFavoriteHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.communication.connectivityerror.ConnectivityErrorEnum;
import com.dradalor.lutronconnect.control.strategy.KeypadControlStrategy;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.TaskComposer;

import java.util.List;

/**
 * Background service for updating favorite button status from the host and then updating the UI widgets.
 * On completion it notifies the registered listener.
 */
public class WidgetConnectionService extends BaseConnectionService {
    private static final String TAG = "WidgetConnectionService";

    /**
     * Default returned when the "scene_position" extra is absent, which picks the refresh-only
     * path instead of a press.
     */
    private static final int INVALID_POSITION = -1;

    /**
     * Set in onStartCommand and cleared after the press in pressSceneButton, so a later connect
     * without a new press only refreshes.
     */
    private Device mDevice = null;
    private Button mButton = null;
    private WidgetConnectionServiceListener mListener = null;       // null if no one has registered

    /* binder handed out to bound clients */
    private IBinder mBinder = new MyWidgetServiceBinder();

    /**
     * Static so a new disconnect toast can cancel one still showing from an earlier instance.
     */
    private static Toast mToast;

    public interface WidgetConnectionServiceListener {
        void onButtonsUpdated();
        void onConnected();
        void onError();
    }

    /**
     * Only one listener is kept, so a new call replaces the previous one, and null stops all
     * callbacks.
     */
    public void setWidgetConnectionServiceListener(WidgetConnectionServiceListener listener) {
        mListener = listener;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.d(TAG, "starting service");

        // With no extras nothing happens and the service never enters the foreground.
        if(intent.getExtras() != null) {
            int scenePosition = intent.getExtras().getInt("scene_position", INVALID_POSITION);
            String contentMessage = null;
            if(scenePosition != INVALID_POSITION){    // direct send, i.e. user clicked on a button in the widget
                // since the user selected a scene, quickly set it on
                List<FavoriteObject> favoriteWidgetButtons = getFavoriteWidgetButtons();
                // Guards the get below: with 3 entries (indexes 0 to 2), position 3 disables the
                // widget instead of pressing.
                if(CommonUtils.isNullOrEmpty(favoriteWidgetButtons) || scenePosition >= favoriteWidgetButtons.size()) {
                    AppLog.d(TAG, "Favorite data is not available. Disabling the widget!"
                            + ", favoriteObjectList size=" + ((favoriteWidgetButtons == null) ? "Null List" : favoriteWidgetButtons.size())
                            + ", Favorite position=" + scenePosition);
                    // contentMessage stays null on this path, so the service does not go into the
                    // foreground.
                    WidgetFavoriteHelper.getInstance().setWidgetEnabled(false);
                    AppNotificationManager.quickUpdateWidget(this, false);
                } else {
                    FavoriteObject favoriteObj = favoriteWidgetButtons.get(scenePosition);
                    if( favoriteObj == null || favoriteObj.getDomainObject() == null ){
                        AppLog.d(TAG, "Favorite data is invalid. Disabling the widget!"
                                + ", favoriteObject UUID=" + ((favoriteObj == null) ? "Null Object" : favoriteObj.getUUID())
                                + ", hasDomainObject=" + (! (favoriteObj == null || favoriteObj.getDomainObject() == null) ) );

                        WidgetFavoriteHelper.getInstance().setWidgetEnabled(false);
                        AppNotificationManager.quickUpdateWidget(this, false);
                    } else {
                        /* Get Domain Object */
                        /* Note: Since we already checked for "favoriteObj.getDomainObject() != null",
                         * we can be sure that this casting is safe! */
                        mDevice = (Device) ((favoriteObj.getDomainObject()).getParent());
                        // The button is the favorite's domain object and the device is its parent
                        // in the model.
                        mButton = (Button) favoriteObj.getDomainObject();

                        // update the widget quickly but only for pressable widgets
                        if (mButton.isPressable()) {
                            // The button is shown as on before the host confirms, and
                            // telnetDisconnected restores the press state if the connection fails.
                            mButton.setButtonOn(true);
                            AppNotificationManager.quickUpdateWidget(this, true);
                        }

                        contentMessage = getString(R.string.notification_content_activating_scene, favoriteObj.getName(this));

                        // If not connected, the connect receiver is registered before connecting
                        // so that telnetConnected, which presses the stored button, runs on
                        // success.
                        if (TelnetManager.getInstance().isConnected()) {
                            AppLog.d(TAG, "Already connected, pressing scene button");
                            pressSceneButton();
                        } else {
                            TelnetManager.getInstance().onAppStateNotRunning();
                            TelnetManager.getInstance().addTelnetConnectReceiver(this);

                            // Basically "reconnect".
                            AppLog.d(TAG, "Not connected to system. Starting reconnection");
                            startConnectionProcess();
                        }
                    }
                }
            } else { // indirect send, i.e. scheduled or requested
                // just get the list of buttons
                AppNotificationManager.quickUpdateWidget(getApplicationContext(), true);

                contentMessage = getString(R.string.notification_content_refreshing_widget);
                if (TelnetManager.getInstance().isConnected()) {
                    AppLog.d(TAG, "Already connected, pressing scene button");
                    // No button is stored on this path, so the button states are only read and
                    // nothing is pressed.
                    requestButtonUpdates();
                } else {
                    TelnetManager.getInstance().onAppStateNotRunning();
                    TelnetManager.getInstance().addTelnetConnectReceiver(this);

                    // Basically "reconnect".
                    AppLog.d(TAG, "Not connected to system. Starting reconnection");
                    // When the connection succeeds, telnetConnected calls pressSceneButton, which
                    // skips the press because mButton is null and only requests updates.
                    startConnectionProcess();
                }
            }

            // A message is set only on the press and refresh paths; the disable paths leave it
            // null.
            if (CommonUtils.isNotNullOrEmpty(contentMessage)) {
                // go into the foreground while there is notification content
                AppLog.d(TAG, "Making this service a foreground service");
                startForeground(-3,
                        AppNotificationManager.getForegroundServiceNotification(getApplicationContext(), contentMessage));
            } else {
                AppLog.d(TAG, "No notification content, didn't make the service a foreground service");
            }
        }

        // The system will not restart the service after killing it unless intents are still
        // pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Turns off the widget's quick-update display in case requestButtonUpdates or
        // telnetDisconnected never ran.
        super.onDestroy();

        // Just in case we didn't finish cleanly
        AppNotificationManager.quickUpdateWidget(this, false);
    }

    /**
     * Presses the assigned favorite scene
     */
    private void pressSceneButton() {
        // The strategy may be missing from the store, and then the press is skipped but updates
        // are still requested.
        KeypadControlStrategy keypadStrategy =
                (KeypadControlStrategy)
                        StrategyStore.getStrategy(StrategyStore.DradalorStrategy.KEYPAD_CONTROL);
        if(keypadStrategy != null && mButton != null && mDevice != null) {
            AppLog.d(TAG, "Pressing id: " + mDevice.getIntegrationId() + "," + mButton.getComponentID());
            keypadStrategy.buttonPress(mDevice, mButton);

            // log analytics event
            AnalyticsHelper.getInstance().buttonActivated(this, getString(R.string.value_widget));

            // Cleared so that a later telnetConnected does not press the same button again.
            mDevice = null;
            mButton = null;

        }

        // Runs whether or not a press happened, so every connected path ends in the same refresh
        // and listener callback.
        requestButtonUpdates();
    }

    private List<FavoriteObject> getFavoriteWidgetButtons() {
        List<FavoriteObject> favoriteObjectList = WidgetFavoriteHelper.getInstance().getFavoriteItemList();
        // An empty cache is rebuilt; a failed rebuild yields null, which onStartCommand treats
        // like an empty list.
        if (CommonUtils.isNullOrEmpty(favoriteObjectList)) {
            try {
                favoriteObjectList = WidgetFavoriteHelper.getInstance().rebuildFavoriteItemCache(this);
            } catch (ObjectNotFoundException ex) {
                favoriteObjectList = null;
            }
        }
        return favoriteObjectList;
    }

    /**
     * Tells the request task to start asking for button names and
     * update states
     */
    public void requestButtonUpdates() {
        // The task runs on the background executor, and its callback leaves the foreground and
        // removes the notification once the states are in.
        WidgetFavoriteHelper.getInstance().getLedStatusUpdateTask(this).execute(
                (results, allResultsAreExceptions) -> {
                    AppNotificationManager.updateWidgetIfNeeded(WidgetConnectionService.this);
                    stopForeground(true);

                    if (mListener != null) {
                        // onError fires only when every result is an exception, so partial
                        // failures still count as updated.
                        if (allResultsAreExceptions) {
                            mListener.onError();
                        } else {
                            mListener.onButtonsUpdated();
                        }
                    }
                }, TaskComposer.BACKGROUND_EXECUTOR);
    }

    @Override
    public void telnetConnected() {
        AppLog.d(TAG, "telnetConnected. Pressing scene button");
        // Removing the connect receiver keeps this from running again on a later connect, and the
        // disconnect receiver then catches a dropped link.
        TelnetManager.getInstance().removeTelnetConnectReceiver(this);

        // listen for a disconnect
        TelnetManager.getInstance().addTelnetDisconnectReceiver(this);

        pressSceneButton();

        // Called after the press and update request have been issued, not after they finish.
        if (mListener != null) {
            mListener.onConnected();
        }
    }

    @Override
    public void telnetDisconnected(final ConnectivityErrorEnum disconnectReason) {
        AppLog.i(TAG, "telnetDisconnected called");
        // Runs at once on the calling thread, while the toast work is posted to the main looper
        // because Toast needs a looper thread.
        stopForeground(true);       // get the icon out of the notification bar

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            /* removing receivers */
            TelnetManager.getInstance().removeTelnetDisconnectReceiver(WidgetConnectionService.this);

            /*pop toast to tell user that we were not able to connect to the system */
            if (mToast != null) {
                mToast.cancel();
            }

            // An unsupported bridge shows the enum's own message, and any other reason shows the
            // generic could-not-connect text.
            mToast = Toast.makeText(WidgetConnectionService.this,
                    (ConnectivityErrorHelper.isBridgeUnsupported(disconnectReason))
                            ? disconnectReason.getErrorMessage(this)
                            : getString(R.string.homescreen_widget_could_not_connect),
                    Toast.LENGTH_SHORT);
            mToast.show();
        });

        // restore any buttons
        WidgetFavoriteHelper.getInstance().restoreWidgetButtonPressState();
        // Redraws the widget with the restored states so an optimistic "on" button does not stay
        // lit.
        AppNotificationManager.updateWidgetIfNeeded(this);

        // The scheduler job gets onError here and finishes its job with a reschedule request.
        if (mListener != null) {
            mListener.onError();
        }
    }

    /**
     * Hands bound clients this instance itself, so they call its methods directly, which works
     * only within this process.
     */
    class MyWidgetServiceBinder extends Binder {
        WidgetConnectionService getService() {
            return WidgetConnectionService.this;
        }
    }
}
