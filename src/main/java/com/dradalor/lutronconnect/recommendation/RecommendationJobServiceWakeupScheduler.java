/*
 * Turns the guide's next tip-handling time into a persisted JobScheduler job that starts
 * RecommendationService. The delay is the difference between the two times passed in, and the job
 * may run up to SCHEDULING_TOLERANCE after that. Each call schedules under the fixed
 * RECOMMENDATION_WAKEUP job ID, and JobScheduler replaces a pending job with the same ID, so only
 * one wakeup is ever pending.
 */
package com.dradalor.lutronconnect.recommendation;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.dradalor.featurerecommendation.interfaces.IGuideWakeupScheduler;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.helper.JobSchedulingHelper;

import java.util.Calendar;

/**
 * Tell the Android JobScheduler to wakeup Dradalor Connect in order to call AppGuideManager's
 * handleTips method.
 */
public class RecommendationJobServiceWakeupScheduler implements IGuideWakeupScheduler {

    private static final long SCHEDULING_TOLERANCE = 5 * 60 * 1000;  // 5 minutes
    private static final String LOGGER_TAG = RecommendationJobServiceWakeupScheduler.class.getSimpleName();
    private Context mContext;

    RecommendationJobServiceWakeupScheduler(Context context) {
        // The application context is kept so the scheduler stays usable beyond the lifetime of the
        // context it was built with.
        mContext = context.getApplicationContext();
    }

    @Override
    public void scheduleWakeup(long currentTime, long nextTimeToHandleTips) {
        Calendar nextTimeToRun = Calendar.getInstance();
        nextTimeToRun.setTimeInMillis(nextTimeToHandleTips);
        AppLog.d(LOGGER_TAG, "Going to schedule recommendation service wakeup for "
                + nextTimeToRun.getTime());
        JobScheduler jobScheduler
                = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (jobScheduler != null) {
            JobInfo jobInfo
                    = new JobInfo.Builder(
                            JobSchedulingHelper.JobType.RECOMMENDATION_WAKEUP.getJobId(),
                            // Note: The JobService to handleTips must extend JobService, and it must be
                            // declared in AndroidManifest.xml
                            new ComponentName(mContext, RecommendationService.class))
                            .setMinimumLatency(nextTimeToHandleTips - currentTime)
                            .setOverrideDeadline(nextTimeToHandleTips - currentTime +  SCHEDULING_TOLERANCE)
                            .setPersisted(true)
                            .build();

            jobScheduler.schedule(jobInfo);
        } else {
            AppLog.e(LOGGER_TAG, "Got null Job Scheduler from getSystemService(), "
                    + "this is very unexpected.");
        }
    }
}
