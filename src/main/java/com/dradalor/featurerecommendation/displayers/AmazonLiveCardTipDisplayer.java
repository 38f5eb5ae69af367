package com.dradalor.featurerecommendation.displayers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.dradalor.featurerecommendation.interfaces.ITip;
import com.dradalor.featurerecommendation.interfaces.ITipDisplayer;

/**
 * Shows a tip as a card of the device's recommendation service, which picks up notifications of
 * the recommendation category. The card carries the tip's message, opens its click destination and
 * goes away when the tip's window ends or the user opens it.
 */
public class AmazonLiveCardTipDisplayer implements ITipDisplayer {

    /**
     * Must stay the same between releases, or the user's settings for the channel are lost.
     */
    private static final String CHANNEL_TIPS = "com.dradalor.featurerecommendation.tips";
    /**
     * The name users see in the system's notification settings.
     */
    private static final String CHANNEL_TIPS_NAME = "Tips";

    private final Context mContext;
    private final int mSmallIconResId;

    public AmazonLiveCardTipDisplayer(@NonNull Context context, int smallIconResId) {
        // The application context, so a displayer kept for long holds no activity.
        mContext = context.getApplicationContext();
        mSmallIconResId = smallIconResId;
    }

    @Override
    public void displayTip(@NonNull ITip tip, long currentTime) {
        NotificationManager manager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service nothing is shown and nothing fails.
        if (manager == null) {
            return;
        }
        // Channels exist only from API 26 on; creating one again with the same ID keeps the user's
        // settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_TIPS,
                    CHANNEL_TIPS_NAME, NotificationManager.IMPORTANCE_LOW));
        }
        // One card per tip UID: a later showing of the same tip replaces the earlier card.
        int cardId = tip.getUid().hashCode();
        // The card id also serves as the request code, so each UID has its own PendingIntent and
        // FLAG_UPDATE_CURRENT puts the latest destination in it. Two UIDs with equal hash codes
        // share one card.
        PendingIntent clickIntent = PendingIntent.getActivity(mContext, cardId,
                tip.getClickDestination(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Time left in the window; for example best time 1,000, duration 600,000 and current time
        // 61,000 leave 540,000 ms.
        long remainingTime = tip.getBestTime() + tip.getDuration() - currentTime;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_TIPS)
                .setCategory(NotificationCompat.CATEGORY_RECOMMENDATION)
                .setSmallIcon(mSmallIconResId)
                .setContentTitle(mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()))
                .setContentText(tip.getMessage())
                .setContentIntent(clickIntent)
                .setAutoCancel(true)
                .setLocalOnly(true);
        // Zero or less means the window is over; the card is then posted without a timeout.
        if (remainingTime > 0) {
            builder.setTimeoutAfter(remainingTime);
        }
        manager.notify(cardId, builder.build());
    }
}
