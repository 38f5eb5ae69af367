/*
 * Started service that syncs the home list for a remote account in the background and stops itself
 * when it is done. Each start command runs startHomeSync. Only in remote account mode does it
 * build a HomeListSyncingCallable with the current access token and run it on TaskComposer's
 * background executor; in any other mode it stops at once. The completion listener posts the sync
 * outcome on the EventBus unless nothing changed, refreshes the widget when the default home
 * changed, and then stops the service. onDestroy cancels a sync that is still running.
 */
package com.dradalor.lutronconnect.service;

import android.content.Intent;
import android.os.IBinder;
import android.util.Pair;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.ApplicationModeHelper;
import com.dradalor.lutronconnect.common.HomeSyncEnum;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.multihome.callable.HomeListSyncingCallable;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeSyncService extends BaseService {

    private static final String TAG = HomeSyncService.class.getSimpleName();
    /**
     * Holds the running sync so onDestroy can cancel it. Each start command replaces it.
     */
    private TaskComposer mHomeListSyncingTask;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startHomeSync();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (mHomeListSyncingTask != null) {
            mHomeListSyncingTask.cancel();
        }
        mHomeListSyncingTask = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onServiceCreated() {

    }

    private void startHomeSync() {
        if (ApplicationModeHelper.isRemoteAccountMode()) {
            AppLog.d(TAG, "Start syncing");
            HomeListSyncingCallable homeListSyncingCallable = new HomeListSyncingCallable(this, SystemManager.getInstance().getAccessToken());
            mHomeListSyncingTask = new TaskComposer(homeListSyncingCallable);
            mHomeListSyncingTask.execute(new OnCompleteListener() {
                @Override
                public void onComplete(List result, boolean allResultsAreExceptions) {
                    // Only the first result is read. It is cast to a Pair whose second element is
                    // a HomeSyncEnum; a first element of Boolean.TRUE marks a changed default
                    // home.
                    if (!allResultsAreExceptions && (result != null)) {
                        Pair resultPair = (Pair) result.get(0);
                        AppLog.d(TAG, "Sync Result" + ((HomeSyncEnum) resultPair.second).name());
                        // NO_CHANGES is the only outcome not posted; every other HomeSyncEnum
                        // value goes to subscribers as it is.
                        switch ((HomeSyncEnum) resultPair.second) {
                            case NO_CHANGES:
                                break;
                            default:
                                EventBus.getDefault().post(resultPair.second);
                                break;
                        }

                        // Example: a result Pair of (TRUE, NO_CHANGES) posts nothing for the
                        // outcome, but still refreshes the widget and posts DEFAULT_HOME_UPDATED.
                        if (Boolean.TRUE.equals(resultPair.first)) {
                            //Need to update the widget if default home is changed.
                            AppNotificationManager.quickUpdateWidget(HomeSyncService.this, false);
                            EventBus.getDefault().post(HomeSyncEnum.DEFAULT_HOME_UPDATED);
                        }
                    }
                    // Runs after success, failure or a null result alike, so the service stops
                    // after every sync attempt.
                    HomeSyncService.this.stopSelf();
                }
            }, TaskComposer.BACKGROUND_EXECUTOR);
        } else {
            AppLog.d(TAG, "No remote login so stop syncing");
            this.stopSelf();
        }
    }
}
