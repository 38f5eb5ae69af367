package com.dradalor.lutronconnect.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationManagerCompat;

import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.widget.SceneWidget4x2;

import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds {@link Notification}s for the system. This is a wrapper around the {@link NotificationCompat} package to
 * provide a convenient access point to creating {@link Notification}s.
 */
public class AppNotificationManager {

    /**
     * Fixed IDs are negative so they cannot collide with simpleNotification() IDs, which come from
     * nextInt(Integer.MAX_VALUE) and are always 0 or above.
     */
    public static final int GEOFENCE_NOTIFICATION_ID = -1;
    public static final int BATTERY_OPTIMIZATION_NOTIFICATION_ID = -2;
    public static final int ONGOING_NOTIFICATION_ID = -3;

    /**
     * Channel IDs must stay the same between releases; changing one creates a new channel and
     * loses the user's settings for the old one.
     */
    public static final String CHANNEL_BACKGROUND = "61a2ce18-c286-11e8-a355-529269fb1459";
    private static final String CHANNEL_GENERAL = "828823db-2e35-4e01-a9fd-342de6554e4c";
    private static final String TAG = AppNotificationManager.class.getSimpleName();

    private static Timer mWidgetUpdateTimer;

    private AppNotificationManager() {
    }

    // Creates the application's notification channels.
    public static void createNotificationChannels(final Context context) {
        // Create the app wide channel that we will use for general app notifications.
        final String channelTitle = context.getString(R.string.channel_general_title);
        // Low importance means notifications on this channel make no sound.
        final int channelLevel = NotificationManager.IMPORTANCE_LOW;

        // NotificationChannel exists only from API 26 (O); unlike logNotificationChannels(), this
        // method has no version check, so callers must ensure that level.
        final NotificationChannel channel = new NotificationChannel(CHANNEL_GENERAL, channelTitle, channelLevel);

        // Add special features to our notification channel
        channel.setLightColor(Color.BLUE);
        channel.setShowBadge(false);

        // Create the background channel that we will use to show app notifications when app is running in background.
        final String backgroundChannelTitle = context.getString(R.string.channel_background_title);
        final String backgroundChannelDescription = context.getString(R.string.channel_background_description);
        final int backgroundChannelLevel = NotificationManager.IMPORTANCE_LOW;

        final NotificationChannel backgroundChannel = new NotificationChannel(CHANNEL_BACKGROUND, backgroundChannelTitle, backgroundChannelLevel);
        backgroundChannel.setDescription(backgroundChannelDescription);
        backgroundChannel.setShowBadge(false);

        // Now we need to create a notification manager object
        final NotificationManager manager = context.getApplicationContext().getSystemService(NotificationManager.class);

        // Lastly we pass our channels into the system
        if (manager != null) {
            // Creating a channel that already exists only updates its name and description, so
            // calling this on every start is harmless.
            manager.createNotificationChannel(channel);
            manager.createNotificationChannel(backgroundChannel);
        }
    }

    // Inspection Methods

    // This method will enumerate all channels of the app and log their current importance level.
    public static void logNotificationChannels(final Context context) {
        // Don't run code on devices that don't support channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager =
                    context.getApplicationContext().getSystemService(NotificationManager.class);

            if (manager != null) {
                // Get our list of all channels
                final List<NotificationChannel> channels = manager.getNotificationChannels();

                // Enumerate the channels and log the output status
                for (final NotificationChannel channel : channels) {
                    // Get the importance level
                    final int importanceLevel = channel.getImportance();

                    // Parse for human language
                    final String message = String.format("Channel \"%s\" importance level: %s ",
                            channel.getName(),
                            importanceLevel);
                    AppLog.i(TAG, message);
                }
            }
        }

        // Log the app wide notification state using the compatibility class.

        final NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        // Logged on every API level, including those without channels.
        final String enableAppNotificationsMessage = "App wide notifications " +
                (managerCompat.areNotificationsEnabled() ? "Enabled" : "Disabled");
        AppLog.i(TAG, enableAppNotificationsMessage);
    }

    // Generation Methods


    // Simple Notification
    public static int simpleNotification(final String title,
                                         final String content,
                                         final Context acontext,
                                         final Class<?> classToStart) {
        final Builder notificationBuilder = getNotificationBuilder(acontext, title, content);
        constructStandardIntentStack(acontext, classToStart, notificationBuilder);
        // A random ID in [0, Integer.MAX_VALUE) means each simple notification is posted
        // separately instead of replacing an earlier one.
        return deployNotification(notificationBuilder, acontext, new Random().nextInt(Integer.MAX_VALUE));
    }

    // This will construct a notification that, when clicked, can be set to start an activity
    // The boolean flag 'startActivity' will determine if an activity will be launched, or a service will be started.
    private static int expandedNotification(final String title,
                                            final String content,
                                            final String expandedContent,
                                            final int notificationIdentifier,
                                            final boolean startActivity,
                                            final Context context,
                                            final Class<?> classToStart,
                                            final Intent intent,
                                            final NotificationCompat.Action... additionalActions) {
        // Retrieve the builder
        final Builder notificationBuilder = getNotificationBuilder(context, title, content, expandedContent);

        // Add the actions to the template builder
        for (final NotificationCompat.Action action : additionalActions) {
            notificationBuilder.addAction(action);
        }

        // Exactly one of intent and classToStart must be non-null; both or neither throw
        // IllegalArgumentException.
        if (intent != null && classToStart == null) {
            // Since an intent exists and classToStart is null, use the intent directly
            notificationBuilder.setContentIntent(startActivity ?
                    PendingIntent.getActivity(context,
                            (int) System.currentTimeMillis(),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) :
                    PendingIntent.getService(context,
                            (int) System.currentTimeMillis(),
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else if (classToStart != null && intent == null) {
            //Since an intent does not exist and classToStart exists, build as a class
            constructStandardIntentStack(context, classToStart, notificationBuilder);
        } else {
            // Exactly one of intent and classToStart must be given.
            throw new IllegalArgumentException("expandedNotification() was given incorrect params." +
                    "\nEither intent XOR classToOpen MUST be non-null");
        }

        // Fire the notification
        return deployNotification(notificationBuilder, context, notificationIdentifier);
    }

    /**
     * The typed null in the forwarded call selects the private overload; a caller passing a null
     * classToStart here gets the exception.
     */
    public static int expandedNotification(final String title,
                                           final String content,
                                           final String expandedContent,
                                           final int notificationIdentifier,
                                           final boolean startActivity,
                                           final Context context,
                                           final Class<?> classToStart,
                                           final NotificationCompat.Action... additionalActions) {
        return expandedNotification(title,
                content,
                expandedContent,
                notificationIdentifier,
                startActivity,
                context,
                classToStart,
                null,
                additionalActions);
    }

    public static int expandedNotification(final String title,
                                           final String content,
                                           final String expandedContent,
                                           final int notificationIdentifier,
                                           final boolean startActivity,
                                           final Context context,
                                           final Intent intent,
                                           final NotificationCompat.Action... additionalActions) {
        return expandedNotification(title,
                content,
                expandedContent,
                notificationIdentifier,
                startActivity,
                context,
                null,
                intent,
                additionalActions);
    }

    // Notification builder helper methods

    // Cancel specific notification
    public static void cancelNotification(final Context context, final int notificationId) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A cast of a missing service would throw NullPointerException here; context is assumed to
        // provide the notification service.
        notificationManager.cancel(notificationId);

        // Closes the notification shade so the cancelled entry does not remain on screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    private static void constructStandardIntentStack(final Context context,
                                                     final Class<?> classToStart,
                                                     final Builder builder) {
        final TaskStackBuilder taskStackBuilder = getStackBuilder(context, classToStart);

        final Intent appIntent = new Intent(context, classToStart);

        taskStackBuilder.addNextIntent(appIntent);

        //PendingIntent to open the page
        final PendingIntent resultPendingIntent = taskStackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(resultPendingIntent);
    }

    private static Builder getNotificationBuilder(final Context context,
                                                  final String title,
                                                  final String content,
                                                  final String expandedContent) {
        return getNotificationBuilder(context, title, content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(expandedContent));
    }

    private static Builder getNotificationBuilder(final Context context,
                                                  final String title,
                                                  final String content) {

        return new Builder(context, CHANNEL_GENERAL)// id of channel
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(content);
    }

    private static TaskStackBuilder getStackBuilder(final Context context, final Class<?> classToStart) {
        // Create the stack builder for the resultant activity
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(classToStart);

        // Return the builder
        return stackBuilder;
    }

    // Actually sends the generated notification.
    private static int deployNotification(final Builder builder, final Context context, final int notificationId) {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, builder.build());
        return notificationId;
    }

    // Update the widgets based on a recent event
    // like adding/removing/renaming a scene or area
    public static void updateWidgetIfNeeded(final Context context) {
        AppLog.d(TAG + " - updateWidgetIfNeeded called by " + context.getClass().getSimpleName());
        // A 1000 ms delay lets a burst of scene or area changes collapse into one widget update.
        updateWidget(context, 1000, false);
    }

    public static void quickUpdateWidget(final Context context, final boolean isRefreshing) {
        AppLog.d(TAG + " - quickUpdateWidget called by " + context.getClass().getSimpleName() + " with refreshing " + isRefreshing);
        // 100 ms gives a near-immediate update while still merging rapid repeated calls.
        updateWidget(context, 100, isRefreshing);
    }

    // Widget updating: any pending update is cancelled and a new one is scheduled after the given delay
    private static void updateWidget(final Context context, final int duration, final boolean isRefreshing) {
        if (mWidgetUpdateTimer != null) {
            // A cancelled Timer cannot be reused, so a fresh one is created for each schedule;
            // cancelling drops the pending update, so only the last call within the delay runs.
            mWidgetUpdateTimer.cancel();
            mWidgetUpdateTimer = null;
        }
        mWidgetUpdateTimer = new Timer();
        mWidgetUpdateTimer.schedule(getTask(context, isRefreshing), duration);
    }

    private static TimerTask getTask(final Context context, final boolean isRefreshing) {
        return new TimerTask() {
            @Override
            public void run() {
                AppLog.d(TAG + " - getTask - Going to update widget");
                final Intent intent = new Intent(context, SceneWidget4x2.class);
                final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                // An empty array is sent when no widgets are placed.
                final int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, SceneWidget4x2.class));
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                intent.putExtra("intent_extra_is_refreshing", isRefreshing);
                context.sendBroadcast(intent);
                // Runs on the timer thread; the static field is not synchronized with
                // updateWidget().
                mWidgetUpdateTimer = null;
            }
        };
    }

    public static Notification getForegroundServiceNotification(final Context context,
                                                                final String contentText) {
        // Create a PendingIntent to be triggered in the notification
        final Intent notificationIntent = new Intent(context, SplashScreenActivity.class);
        final int requestCode = 0;
        // Newer Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE on a PendingIntent.
        final int flags = PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(context, requestCode, notificationIntent, flags);

        // Use notification builder to build a notification for the foreground service
        return new Builder(context, CHANNEL_BACKGROUND)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .build();
    }
}
