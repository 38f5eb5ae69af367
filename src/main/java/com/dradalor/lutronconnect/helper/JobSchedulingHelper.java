/*
 * Schedules and cancels background work through Android's JobScheduler, keyed by the fixed ids in
 * JobType. scheduleJob builds a JobInfo only for WIDGET_STATUS_UPDATE: a job run by
 * WidgetStatusUpdateSchedulerService every 30 minutes that needs some network connection. Any
 * other type ends in RESULT_FAILURE. If a pending job already has the same id, it is left in place
 * and success is reported, so repeated calls do not reschedule it. All public methods synchronize
 * on the class.
 */
package com.dradalor.lutronconnect.helper;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.dradalor.lutronconnect.service.WidgetStatusUpdateSchedulerService;
import com.dradalor.sharedutils.CommonUtils;

import java.util.List;

/**
 * Helper class to handle job scheduling
 */
public class JobSchedulingHelper
{

    /**
     * 30 × 60 × 1000 = 1,800,000 ms, passed to setPeriodic.
     */
    private static final int SCENE_STATUS_UPDATE_INTERVAL = 30 * 60 * 1000;// every 30 minutes

    private JobSchedulingHelper()
    {

    }

    public enum JobType
    {
        /**
         * These numbers are passed straight to JobScheduler as job ids, so each type needs a
         * distinct id.
         */
        RECOMMENDATION_WAKEUP(1),
        WIDGET_STATUS_UPDATE(2);

        private int mJobId;

        private JobType(int jobId)
        {
            mJobId = jobId;
        }

        public int getJobId()
        {
            return mJobId;
        }
    }

    /**
     * Returns a JobScheduler result code: RESULT_SUCCESS if the job was scheduled or already
     * pending, RESULT_FAILURE otherwise.
     */
    public static synchronized int scheduleJob(Context context, JobType jobType)
    {
        JobInfo jobInfo = null;
        switch (jobType)
        {
            case WIDGET_STATUS_UPDATE:
                jobInfo = new JobInfo.Builder(jobType.getJobId(), new ComponentName(context, WidgetStatusUpdateSchedulerService.class)).
                        setPeriodic(SCENE_STATUS_UPDATE_INTERVAL).
                        setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build();
                break;
            default:
                break;
        }

        if (jobInfo != null)
        {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if (scheduler != null)
            {
                List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();

                // Only ids are compared, so an existing job keeps its original settings even if
                // the new JobInfo differs.
                if (!CommonUtils.isNullOrEmpty(pendingJobs) && JobSchedulingHelper.isJobAlreadyScheduled(pendingJobs, jobInfo))
                {
                    return JobScheduler.RESULT_SUCCESS;
                }

                return scheduler.schedule(jobInfo);
            }
        }

        // Reached for RECOMMENDATION_WAKEUP, which gets no JobInfo here, or when the scheduler
        // service is unavailable.
        return JobScheduler.RESULT_FAILURE;
    }

    /**
     * Matches on id alone and returns at the first hit.
     */
    private static boolean isJobAlreadyScheduled(List<JobInfo> pendingJobs, JobInfo scheduledJob)
    {

        for (JobInfo pendingJob : pendingJobs)
        {
            if (pendingJob.getId() == scheduledJob.getId())
            {
                return true;
            }
        }

        return false;
    }

    public static synchronized void cancel(Context context, JobType jobType)
    {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null)
        {
            // Cancels by the type's id, so it works for any type, including one this class never
            // schedules.
            scheduler.cancel(jobType.getJobId());
        }
    }

    public static synchronized void cancelAll(Context context)
    {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null)
        {
            // Cancels every job of this app, not only those of JobType.
            scheduler.cancelAll();
        }
    }
}
