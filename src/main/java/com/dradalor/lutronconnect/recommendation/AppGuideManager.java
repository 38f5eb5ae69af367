/*
 * Builds a working AppGuide only on devices that report the recommendation service system feature,
 * wiring a ConnectTipTracker, a logging decorator around the live-card tip displayer and a
 * JobScheduler-based wakeup scheduler. Callers such as the boot receiver and RecommendationService
 * go through getInstance, so until initialize succeeds they get the no-op guide. Both static
 * methods synchronize on the class, so a guide assigned in initialize is visible to getInstance
 * callers on other threads.
 */
package com.dradalor.lutronconnect.recommendation;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dradalor.featurerecommendation.AppGuide;
import com.dradalor.featurerecommendation.NoOpAppGuide;
import com.dradalor.featurerecommendation.displayers.AmazonLiveCardTipDisplayer;
import com.dradalor.featurerecommendation.displayers.LoggingTipDisplayerDecorator;
import com.dradalor.featurerecommendation.interfaces.IAppGuide;
import com.dradalor.featurerecommendation.interfaces.IGuideWakeupScheduler;
import com.dradalor.featurerecommendation.interfaces.ITipTracker;
import com.dradalor.lutronconnect.R;
import com.dradalor.lutronconnect.common.ApplicationCache;

/**
 * Holds the single IAppGuide instance. It stays a no-op guide unless the device supports the
 * recommendation service feature.
 */
public class AppGuideManager {

    /**
     * Release date of the tip functionality, used as the earliest reference point for all tips.
     */
    private static final long LC_FEATURE_RELEASE_DATE
            = 1550242800000L; // February 15th, 2019, 15:00 UTC

    /**
     * Starts as a no-op guide and is only ever replaced by a new AppGuide, so getInstance never
     * returns null.
     */
    private static IAppGuide instance = new NoOpAppGuide();

    private AppGuideManager() {}

    public synchronized static void initialize(Context context) {

        PackageManager pm = context.getPackageManager();

        // On devices without the feature, initialize leaves the current instance unchanged.
        if (pm.hasSystemFeature("com.amazon.feature.recommendation_service")) {
            long timeFirstConnectedToAnySystem
                    = ApplicationCache.getInstance().getTimeFirstConnectedToAnySystem(context);
            // Tips are tracked from whichever time is later, e.g. a first connection before the
            // release date, or a stored 0, falls back to the release date, while a later
            // connection time is used as is.
            long tipTrackingTime = Math.max(LC_FEATURE_RELEASE_DATE, timeFirstConnectedToAnySystem);

            ITipTracker tipTracker
                    = new ConnectTipTracker(context.getApplicationContext(), tipTrackingTime);
            LoggingTipDisplayerDecorator tipDisplayer
                    = new LoggingTipDisplayerDecorator(
                            new AmazonLiveCardTipDisplayer(context, R.mipmap.ic_launcher));
            IGuideWakeupScheduler guideWakeupScheduler
                    = new RecommendationJobServiceWakeupScheduler(context);

            instance = new AppGuide(tipTracker, tipDisplayer, guideWakeupScheduler);
        }
    }

    public synchronized static IAppGuide getInstance() {
        return instance;
    }

}
