/*
 * Runs handleTips on the current guide when the wakeup job fires, then reports the job as done to
 * JobScheduler. onStartJob queues the call on the shared TaskComposer and executes it on a
 * background executor, and the completion listener calls jobFinished. onStopJob cancels that
 * composer and swaps in a fresh one. Both methods are synchronized on the service, so a swap
 * cannot interleave with queuing and executing a new task.
 */
package com.dradalor.lutronconnect.recommendation;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.taskframework.interfaces.OnCompleteListener;
import com.dradalor.taskframework.utils.TimedCallables;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Exists to wake up Dradalor Connect to handle Recommendations
 */
public class RecommendationService extends JobService {

    private static final String LOGGER_TAG = RecommendationService.class.getSimpleName();

    /**
     * Replaced in onStopJob, so any job started after a stop queues onto a fresh composer.
     */
    private TaskComposer mTaskComposer = new TaskComposer();

    @Override
    public synchronized boolean onStartJob(final JobParameters jobParams) {
        long currentTime = System.currentTimeMillis();
        Calendar callTime = Calendar.getInstance();
        callTime.setTimeInMillis(currentTime);

        AppLog.d(LOGGER_TAG, "onStartJob called at " + callTime.getTime());

        mTaskComposer.followWith(false, TimedCallables.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {

                // The guide is fetched when the task runs, so the no-op guide is used if
                // AppGuideManager has not been initialized in this process.
                AppGuideManager.getInstance().handleTips(System.currentTimeMillis());

                return null;
            }
        }));

        mTaskComposer.execute(new OnCompleteListener() {
            @Override
            public void onComplete(List results, boolean allResultsAreExceptions) {
                // The first result is logged as an exception only when every result is an
                // exception; jobFinished runs in either case.
                if (allResultsAreExceptions) {
                    AppLog.e(LOGGER_TAG,
                            "Unexpectedly got exception when handling tips.",
                            (Exception) results.get(0));
                }

                AppLog.d(LOGGER_TAG,
                        "About to call jobFinished for Job ID: " + jobParams.getJobId());
                // Passing false tells JobScheduler this job needs no reschedule.
                jobFinished(jobParams, false);
            }
        }, TaskComposer.BACKGROUND_EXECUTOR);

        // Returning true keeps the job running in the background until jobFinished is called
        // or the job is stopped.
        return true;
    }

    @Override
    public synchronized boolean onStopJob(JobParameters params) {
        mTaskComposer.cancel();
        mTaskComposer = new TaskComposer();

        // Return false in order to not reschedule the job.
        return false;
    }
}
