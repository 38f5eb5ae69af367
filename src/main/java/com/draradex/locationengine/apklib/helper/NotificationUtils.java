/*
 * Builds the engine's notification from its configuration, converts fixes between Android Location
 * and LocationFix, and unregisters receivers without throwing. buildNotification reads the
 * PropertyConfig of the engine held by the application instance. It resolves each text property as
 * a string resource name or else as literal text, and fills gaps from the app label. It then
 * builds the notification through NotificationCompat on API 11 and later, or as a legacy
 * Notification below that. toLocation and toSnapshot copy the same fields in opposite directions.
 */
package com.draradex.locationengine.apklib.helper;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.draradex.logging.ErrorLogger;
import com.draradex.locationengine.core.LocationEngine;
import com.draradex.locationengine.core.PropertyConfig;
import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.apklib.LocationEngineApplication;

import java.util.Properties;

public final class NotificationUtils {

    /**
     * Returns null when the application instance, its engine or the engine's properties are
     * missing, so callers must handle having no notification.
     */
    public static Notification buildNotification(String tag, Context context, PendingIntent pendingIntent) {
        LocationEngineApplication applicationState = LocationEngineApplication.instance;
        PropertyConfig config = null;
        LocationEngine engine = applicationState != null ? applicationState.engine : null;
        if (engine != null) config = engine.locationEngineProperties;
        if (config != null) {
            Resources resources = context.getResources();
            String packageName = context.getPackageName();

            Properties properties = config.properties;
            // The icon name is read from the raw Properties with a default, unlike the text
            // values, which go through config.getProperty.
            String iconName = properties != null ? properties.getProperty("icon_name", "drawable/draradex") : null;
            String shortString = config.getProperty("ticker_text");
            String title = config.getProperty("content_title");
            String text = config.getProperty("content_text");
            String channelId = config.getProperty("channel_id");

            // each property may name a string resource; if no such resource exists, the raw property value is used

            int icon = resources.getIdentifier(iconName, null, packageName),
                shortStringId = shortString != null? resources.getIdentifier(shortString, "string", packageName) : 0,
                titleId = title != null? resources.getIdentifier(title, "string", packageName) : 0,
                textId = text != null? resources.getIdentifier(text, "string", packageName) : 0;

            // For example, if ticker_text is "ticker" and the package has a string resource named
            // ticker, that resource's text is used; otherwise the literal "ticker" is kept.
            shortString = shortStringId != 0 ? resources.getString(shortStringId) : config.getProperty("ticker_text");
            title = titleId != 0 ? resources.getString(titleId) : config.getProperty("content_title");
            text = textId != 0 ? resources.getString(textId) : config.getProperty("content_text");

            // The collapsed layout becomes the custom content view, and the expanded layout
            // becomes the big content view that shows the text.
            int progressBarLayout = resources.getIdentifier("layout/geofencing_notification_collapsed", "layout", packageName);
            int progressBarText = resources.getIdentifier("layout/geofencing_notification_expanded", "layout", packageName);

            // Only the missing values are filled: with an app label of "Maps", the ticker and text
            // become "Maps powered by Draradex" and the title becomes "Maps".
            if (shortString == null || title == null || text == null) {
                String defaultName = getAppLabel(tag, context);
                if (shortString == null) shortString = defaultName + " powered by Draradex";
                if (title == null) title = defaultName;
                if (text == null) text = defaultName + " powered by Draradex";
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                RemoteViews textExpanded = new RemoteViews(packageName, progressBarText);
                // The view with id content_text_view in the expanded layout receives the resolved
                // text.
                textExpanded.setTextViewText(resources.getIdentifier("content_text_view", "id", packageName), text);

                // channelId is null when channel_id is not configured.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
                builder.setContentTitle(title)
                    .setSmallIcon(icon)
                    .setCustomContentView(new RemoteViews(packageName, progressBarLayout))
                    .setTicker(shortString)
                    .setSubText(title)
                    .setContentIntent(pendingIntent)
                    .setShowWhen(false)
                    .setPriority(Notification.PRIORITY_MIN)
                    // the expanded view carries the content text
                    .setCustomBigContentView(textExpanded)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
                }
                return builder.build();
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                Notification notification = new Notification();
                notification.icon = icon;
                notification.tickerText = shortString;
                notification.when = System.currentTimeMillis();
                // sets title, text and intent through reflection; failures are ignored
                try {
                    // The method is looked up at runtime by name and signature; if any exception
                    // occurs, title, text and intent stay unset, but the notification is still
                    // returned.
                    notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class).invoke(notification, context, title, text, pendingIntent);
                } catch (Exception ignore) {
                }

                return notification;
            }
        }

        return null;
    }

    /**
     * Speed, bearing and accuracy are narrowed to float, and elapsed realtime is copied only on
     * API 17 and later; snapshot must not be null.
     */
    public static Location toLocation(LocationFix snapshot) {
        Location location = new Location(snapshot.getProvider());
        location.setLatitude(snapshot.latitude);
        location.setLongitude(snapshot.longitude);
        location.setAltitude(snapshot.altitude);
        location.setSpeed((float) snapshot.speed);
        location.setBearing((float) snapshot.bearing);
        location.setAccuracy((float) snapshot.accuracy);
        location.setTime(snapshot.time);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            location.setElapsedRealtimeNanos(snapshot.elapsedRealtimeNanos);
        }
        return location;
    }

    /**
     * Returns null for a null location; age is measured in milliseconds.
     */
    public static LocationFix toSnapshot(Location location) {
        if (location != null) {
            LocationFix locationFix = new LocationFix();
            locationFix.time = location.getTime();
            locationFix.provider = LocationFix.parseProvider(location.getProvider());
            locationFix.latitude = location.getLatitude();
            locationFix.longitude = location.getLongitude();
            locationFix.altitude = location.getAltitude();
            locationFix.speed = location.getSpeed();
            locationFix.bearing = location.getBearing();
            locationFix.accuracy = location.getAccuracy();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                locationFix.elapsedRealtimeNanos = location.getElapsedRealtimeNanos();
                // Uses the monotonic clock: a difference of 2,500,000,000 ns divided by 1,000,000
                // gives an age of 2500 ms. Below API 17 the wall-clock time is used instead.
                locationFix.age = (SystemClock.elapsedRealtimeNanos() - locationFix.elapsedRealtimeNanos) / 1000000;
            } else {
                locationFix.age = System.currentTimeMillis() - locationFix.time;
            }
            return locationFix;
        }

        return null;
    }

    /**
     * Returns the application label when it is non-blank, and the package name otherwise; an
     * exception such as an unknown package is logged under tag and also falls back to the package
     * name.
     */
    private static String getAppLabel(String tag, Context context) {
        String packageName = context.getPackageName();
        try {
            PackageManager packageManager = context.getPackageManager();
            String label = null;
            ApplicationInfo applicationInfo = packageManager != null ? packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA) : null;
            if (applicationInfo != null) {
                CharSequence labelCS = packageManager.getApplicationLabel(applicationInfo);
                if (labelCS != null) {
                    String out = labelCS.toString();
                    if (out.trim().length() != 0) label = out;
                }
                if (label != null) return label;
            }
        } catch (Exception e) {
            ErrorLogger.logError(tag, e);
        }

        return packageName;
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * here any exception is printed and logged, not rethrown.
     */
    public static void unregisterQuietly(String tag, Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(tag, e);
        }
    }
}
