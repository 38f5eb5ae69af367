package com.dradalor.lutronconnect.recommendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.dradalor.lutronconnect.DemoHomeSession;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.activity.DashboardActivity;
import com.dradalor.lutronconnect.activity.SplashScreenActivity;
import com.dradalor.lutronconnect.common.ApplicationCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/**
 * Tips on a device with the recommendation service: the first connection (the demo home)
 * starts the guide and schedules its wake-up; on the day of the first connection at 10:00 the
 * favourite-scenes tip is shown as a card, and tapping it opens the app on the dashboard's scenes
 * page and counts the tip as received.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGuideManagerTest {

    private static final String FAVORITE_SCENES_TIP = "com.dradalor.lutronconnect.favorite_scenes_tip";

    @Test
    public void firstConnection_favoriteScenesTipShownAndFollowed() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // The feature is declared before the demo home opens, so the first connection finds the
        // recommendation service.
        shadowOf(app.getPackageManager()).setSystemFeature("com.amazon.feature.recommendation_service", true);

        DemoHomeSession.open();

        // the guide waits for its next tip: no earlier than the tip's time and at most five minutes after it
        final JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo wakeup = null;
        for (JobInfo job : jobs.getAllPendingJobs()) {
            // If several jobs target RecommendationService, the last one listed is checked.
            if (RecommendationService.class.getName().equals(job.getService().getClassName())) {
                wakeup = job;
            }
        }
        assertNotNull("recommendation wake-up scheduled", wakeup);
        // The window between earliest and latest run must be exactly 5 * 60 * 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000, wakeup.getMaxExecutionDelayMillis() - wakeup.getMinLatencyMillis());

        // the wake-up on the first day at 10:00
        final Calendar tenOClock = Calendar.getInstance();
        // The hour and minute are set on the first-connection time so the day matches. Seconds and
        // milliseconds carry over from that time.
        tenOClock.setTimeInMillis(ApplicationCache.getInstance().getTimeFirstConnectedToAnySystem(app));
        tenOClock.set(Calendar.HOUR_OF_DAY, 10);
        tenOClock.set(Calendar.MINUTE, 0);
        // The tips are handled directly at that time instead of waiting for the scheduled job.
        AppGuideManager.getInstance().handleTips(tenOClock.getTimeInMillis());

        final List<Notification> cards = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, cards.size());
        final Notification card = cards.get(0);
        assertEquals(app.getString(R.string.recommendation_message_add_favorite_scenes),
                card.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Showing the card counts one show; the received count is checked only after the tap.
        assertEquals(1, ApplicationCache.getInstance().getTipShowCount(app, FAVORITE_SCENES_TIP));

        // the tap opens the app, which counts the tip and goes to the dashboard's scenes page
        final Intent tap = shadowOf(card.contentIntent).getSavedIntent();
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        final Intent dashboard = DemoHomeSession.waitForStartedActivity(splash, DashboardActivity.class);
        // Checked for null first, so a missing extra fails as an assertion rather than as a
        // NullPointerException on toString.
        assertNotNull(dashboard.getSerializableExtra("select_tab"));
        assertEquals("SCENES", dashboard.getSerializableExtra("select_tab").toString());
        assertEquals(1, ApplicationCache.getInstance().getTipReceivedByUserCount(app, FAVORITE_SCENES_TIP));
    }
}
