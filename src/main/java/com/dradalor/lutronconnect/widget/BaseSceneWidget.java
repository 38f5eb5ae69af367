/*
 * Renders the home-screen widget that shows a grid of favorite scenes and handles the widget's
 * lifecycle. Every update rebuilds the RemoteViews for one widget id. It binds the grid to
 * SceneWidgetService and shows either a progress bar or a refresh icon with a timestamp. It shows
 * the default system's name when there is room, and routes header taps to the splash screen and
 * grid and timestamp taps to WidgetConnectionService. onEnabled starts a background telnet
 * reconnect when disconnected, onUpdate schedules the status-update job, and onDisabled cancels
 * that job and stops the service. The refreshing flag is read in onReceive, so it holds for every
 * widget updated by that broadcast.
 */
package com.dradalor.lutronconnect.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.logginglib.LutLog;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.WidgetFavoriteHelper;
import com.dradalor.lutronconnect.common.enums.AnalyticsStateEnum;
import com.dradalor.lutronconnect.helper.JobSchedulingHelper;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.service.SceneWidgetService;
import com.dradalor.lutronconnect.service.WidgetConnectionService;
import com.dradalor.sharedutils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class BaseSceneWidget extends AppWidgetProvider {

    private static final String TAG = BaseSceneWidget.class.getSimpleName();
    /**
     * Set from the broadcast in onReceive. When true, the header shows the progress bar, and the
     * timestamp and the grid data reload are skipped.
     */
    private boolean mRefreshing = false;
    /**
     * Minimum number of columns to show full header.
     */
    private static final int MIN_COLUMN_TO_SHOW_FULL_TITLE = 2;
    /**
     * At 15:05 in an English locale this gives "3:05 PM", used when the widget is at least two
     * cells wide.
     */
    private static final String HOUR_MINUTES_TIME_FORMAT = "h:mm a";
    /**
     * Narrow variant: at 15:05 in an English locale it gives "3 PM", used for widgets under two
     * cells wide.
     */
    private static final String HOUR_ONLY_TIME_FORMAT = "h a";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must run before super.onReceive, which dispatches synchronously to onUpdate or
        // onAppWidgetOptionsChanged; a broadcast without the extra resets the flag to false.
        mRefreshing = intent.getBooleanExtra("intent_extra_is_refreshing", false);
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Initialize logger if not already done as widget may get onupdate without app get launched.
        if (!AppLog.isInitialized()) {
            AppLog.init(context);
        }

        WidgetFavoriteHelper widgetFavoriteHelper = WidgetFavoriteHelper.getInstance();
        // The job runs only when the helper reports the widget both enabled and configured; the
        // views below are rebuilt either way.
        if (widgetFavoriteHelper.isWidgetEnabledAndConfigured(context)) {      // Widget should be configured.
            AppLog.i(TAG, "Widget is configured and enabled, scheduling the widget status update job");
            // Will schedule a job to check for the system connectivity
            JobSchedulingHelper.scheduleJob(context, JobSchedulingHelper.JobType.WIDGET_STATUS_UPDATE);
        }

        // Each id is rendered with its own options bundle, so instances of different widths get
        // their own time format and title visibility.
        for (int widgetId : appWidgetIds) {
            Bundle appWidgetOptions = appWidgetManager.getAppWidgetOptions(widgetId);
            updateAppWidget(context, appWidgetOptions, appWidgetManager, widgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Resizing delivers a new min width in newOptions, so the view is rebuilt to re-pick the
        // time format and whether the system name fits.
        updateAppWidget(context, newOptions, appWidgetManager, appWidgetId);
    }

    @Override
    public void onEnabled(final Context context) {
        AppLog.d(TAG, "onEnabled called");
        super.onEnabled(context);
        DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_widget_enabled), context.getString(AnalyticsStateEnum.TRUE.getStateValue()));
        if (!TelnetManager.getInstance().isConnected()) {       // Get connected with telnet.
            // The reconnect runs on a new thread so that this broadcast callback does not wait for
            // it.
            new Thread(() -> {
                AppLog.d(TAG, "going to reconnect from widget");
                TelnetManager.getInstance().reconnectTelnet();
            }).start();
        }
    }

    @Override
    public void onDisabled(Context context) {
        // Will cancel the widget status update job
        JobSchedulingHelper.cancel(context, JobSchedulingHelper.JobType.WIDGET_STATUS_UPDATE);
        AppLog.i(TAG, "onDisabled - Widget has been removed, so restore the button press state in cache");
        // Onto the last widget removed: the cached button press state is restored, since no widget
        // remains to show it.
        WidgetFavoriteHelper.getInstance().restoreWidgetButtonPressState();
        DradalorAnalytics.setProfileAttribute(context.getString(R.string.profile_widget_enabled), context.getString(AnalyticsStateEnum.FALSE.getStateValue()));
        AppLog.d(TAG, "onDisabled - Stopping WidgetConnectionService as we no longer need it");

        // onDisabled fires only after the last instance is removed, so no widget still needs the
        // connection service.
        context.stopService(new Intent(context, WidgetConnectionService.class));
        super.onDisabled(context);
    }

    private void updateAppWidget(Context context, Bundle appWidgetOptions, AppWidgetManager appWidgetManager, int appWidgetId) {
        LutLog.i(TAG, "Updating widget " + appWidgetId);
        LutLog.i(TAG, "Refreshing Mode " + mRefreshing);
        //Intent to populate widget listview
        Intent widgetService = new Intent(context, SceneWidgetService.class);
        widgetService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intent.filterEquals ignores extras, so encoding the intent as its own data URI makes
        // each widget id's adapter intent distinct; otherwise instances could share one adapter.
        widgetService.setData(Uri.parse(widgetService.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_scene_widget);

        // Chooses the empty-grid message: the no-favorites text when the widget is enabled,
        // otherwise the home-data-updated text.
        boolean mIsAppIsAlive = WidgetFavoriteHelper.getInstance().isWidgetEnabled();
        if (mIsAppIsAlive) {
            views.setTextViewText(R.id.tv_no_favorite_scenes, context.getString(R.string.homescreen_widget_no_scenes));
        } else {
            views.setTextViewText(R.id.tv_no_favorite_scenes, context.getString(R.string.home_data_updated));
        }

        AppLog.d(TAG, "Widget is " + (mIsAppIsAlive ? "Enabled" : "Disabled"));

        // Fetching the number of grid cells in widget window
        views.setRemoteAdapter(R.id.grid_view_scene_widget, widgetService);
        // The empty view is shown in place of the grid while the adapter has no items.
        views.setEmptyView(R.id.grid_view_scene_widget, R.id.view_no_favorite_scenes);
        int minWidth = appWidgetOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        // The min width from the options is turned into a cell count; a result below 2 selects the
        // hour-only time and hides the system name.
        int mCellsHorizontal = CommonUtils.getWidgetCellsForSize(minWidth);
        if (mRefreshing) {
            views.setViewVisibility(R.id.img_refresh, View.INVISIBLE);
            views.setViewVisibility(R.id.refresh_progress_bar, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.img_refresh, View.VISIBLE);
            views.setViewVisibility(R.id.refresh_progress_bar, View.INVISIBLE);

            String currentTimeText;
            if (mCellsHorizontal < MIN_COLUMN_TO_SHOW_FULL_TITLE) {
                currentTimeText = getCurrentTime(HOUR_ONLY_TIME_FORMAT);
            } else {
                currentTimeText = getCurrentTime(HOUR_MINUTES_TIME_FORMAT);
            }

            LutLog.d(TAG, "Current time of the day: " + currentTimeText);

            views.setTextViewText(R.id.tv_timestamp, currentTimeText);

            // Asks the service's factory to reload the grid data; this happens only outside
            // refresh mode, together with the new timestamp.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.grid_view_scene_widget);
        }

        SystemManager systemManager = SystemManager.getInstance();
        ProcessorSystem systemToDisplay = null;
        try {
            // May throw SystemNotLoadedException, in which case systemToDisplay stays null and the
            // name is hidden.
            ProcessorSystem processorSystem = systemManager.getDefaultSystem();
            if (!systemManager.isDemoSystem(processorSystem)) {     // it will be null if demo system is shown.
                systemToDisplay = processorSystem;
            }
        } catch (SystemNotLoadedException e) {
            AppLog.e(TAG, "onUpdate - System not Loaded", e);
        }

        // The name needs both a real (non-demo) system and at least two columns; for example, one
        // column hides it even when a system is loaded.
        if (systemToDisplay != null && mCellsHorizontal >= MIN_COLUMN_TO_SHOW_FULL_TITLE) {
            views.setViewVisibility(R.id.tv_widget_system_name, View.VISIBLE);
            views.setTextViewText(R.id.tv_widget_system_name, systemToDisplay.getDisplayName(context));
        } else {
            views.setViewVisibility(R.id.tv_widget_system_name, View.GONE);
        }

        //Intent to open app on clicking widget
        Intent openApp = new Intent(context, SplashScreenActivity.class);
        openApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping the open-app button starts the splash screen in a fresh task, clearing any
        // existing one.
        PendingIntent pendingIntentLaunchApp = PendingIntent.getActivity(context, 0, openApp, 0);
        views.setOnClickPendingIntent(R.id.btn_scene_widget_open_app, pendingIntentLaunchApp);

        PendingIntent buttonPressPendingIntent;
        // Intent to execute scenes
        // Create an template intent to start the service. Actual parameters will be filled from within the widget while loading list.
        Intent executeScenesPressIntent = new Intent(context, WidgetConnectionService.class);
        executeScenesPressIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Every widget uses request code 0, so this unique data URI is what keeps each widget's
        // service pending intent separate.
        executeScenesPressIntent.setData(Uri.parse(executeScenesPressIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // From API 26 the intent starts the service as a foreground service, and Android then
        // requires that service to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            buttonPressPendingIntent = PendingIntent.getForegroundService(context, 0, executeScenesPressIntent, 0);
        else
            buttonPressPendingIntent = PendingIntent.getService(context, 0, executeScenesPressIntent, 0);

        // Each grid cell's fill-in intent is merged into this template when tapped, supplying the
        // scene to execute.
        views.setPendingIntentTemplate(R.id.grid_view_scene_widget, buttonPressPendingIntent);

        //Intent to execute scene to update status
        views.setOnClickPendingIntent(R.id.timestamp_container, buttonPressPendingIntent);

        //Update App Widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Formats the current moment in the default locale, using a new formatter on each call.
     */
    private static String getCurrentTime(String strDateFormat) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat(strDateFormat, Locale.getDefault());
        return dateFormat.format(c.getTime());
    }
}
