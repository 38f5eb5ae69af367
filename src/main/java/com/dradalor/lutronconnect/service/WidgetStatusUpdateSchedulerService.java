package com.dradalor.lutronconnect.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.WidgetFavoriteHelper;
import com.dradalor.lutronconnect.helper.JobSchedulingHelper;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;

/**
 * Job service that binds to the WidgetConnectionService to refresh the widget's button states.
 */
public class WidgetStatusUpdateSchedulerService extends JobService implements WidgetConnectionService.WidgetConnectionServiceListener {
    private final static String LOGGER_TAG = "WidgetStatusUpdateSchedulerService";

    private JobParameters mStartJobParam = null;

    private WidgetConnectionService mService = null;

    /** Defines callbacks for service binding */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Bound to WidgetConnectionService, cast the IBinder and get the service instance
            AppLog.i(LOGGER_TAG, "onServiceConnected");
            WidgetConnectionService.MyWidgetServiceBinder binder = (WidgetConnectionService.MyWidgetServiceBinder) service;
            mService = binder.getService();
            mService.setWidgetConnectionServiceListener(WidgetStatusUpdateSchedulerService.this);
            // Binding alone does not connect; this starts the connect, which later triggers the
            // press and update callbacks.
            mService.startConnectionProcess();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            AppLog.i(LOGGER_TAG, "onServiceDisconnected");
        }
    };

    @Override
    public boolean onStartJob(JobParameters params) {
        // First, check if the Widget is configured at all
        // If it is configured (enabled), then there is hope and we would keep the scheduler.
        // Else, just get rid of it.
        if(!WidgetFavoriteHelper.getInstance().isWidgetEnabledAndConfigured(this)) {
            AppLog.i(LOGGER_TAG, "Widget is neither configured nor enabled, cancelling the scheduled Job");
            JobSchedulingHelper.cancel(this, JobSchedulingHelper.JobType.WIDGET_STATUS_UPDATE);
            return false;
        }

        mStartJobParam = params;

        // Nothing to do until a system is loaded
        if( ! SystemManager.getInstance().isLoaded() ) {
            // Returns false without cancelling, so the recurring schedule stays in place and a
            // later run retries once a system is loaded.
            return false;
        }

        // update Telnet manager with the appropriate app state
        if (GeneralHelper.isAppForeground(getApplicationContext())) {
            // The connection behaves differently when the app is in front, so its state is set
            // before connecting.
            TelnetManager.getInstance().onAppStateRunning();
        } else {
            TelnetManager.getInstance().onAppStateNotRunning();
        }

        AppLog.d(LOGGER_TAG, "Not connected, trying to reconnect using WidgetConnectionService");

        // Bind to the service to reconnect and update the widget
        Intent widgetServiceIntent = new Intent(this, WidgetConnectionService.class);
        AppLog.i(LOGGER_TAG, "onStartJob - going to bind WidgetConnectionService");
        bindService(widgetServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);

        // Returning true keeps the job alive until jobFinished is called from a listener callback.
        return true;    // the job is finished through the listener callbacks
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        AppLog.i(LOGGER_TAG, "onStopJob");
        // If, for some reason, we should end before the "finish" usually occurs, then unbind from the service.
        unbind();
        // Returning true asks the scheduler to retry the interrupted run.
        return true;
    }

    @Override
    public void onError() {
        AppLog.i(LOGGER_TAG, "onError, jobFinished");
        // Requests a reschedule after a failure; onButtonsUpdated finishes without one.
        jobFinished(mStartJobParam, true);
        unbind();
    }

    @Override
    public void onButtonsUpdated() {
        AppLog.i(LOGGER_TAG, "onButtonsUpdated, jobFinished");
        jobFinished(mStartJobParam, false);
        unbind();
    }

    @Override
    public void onConnected() {
        // Nothing to do, we aren't too interested.
    }

    private void unbind() {
        // onError can follow onStopJob or a second callback, so unbinding may run when nothing is
        // bound; the exception is ignored.
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException iae) {
            // Thrown if the service is not bound
        }
    }
}
