package com.dradalor.bridgesetup.timespam;

import com.dradalor.bridgesetup.client.NonblockingClient;
import com.dradalor.bridgesetup.interfaces.IFirmwareTroubleshooter;
import com.dradalor.logginglib.LutLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Stubbornly attempts to connect to a bridge and spam fake time-passed messages to apply a firmware workaround.
 * <p>
 * The spamming runs as a task on a dedicated background thread. The task keeps trying to create a connection with the
 * bridge and, while the troubleshooter reports the workaround as required, applies it once per second. Between
 * connection attempts the task sleeps for the retry interval, until it is stopped.
 */
public class WorkaroundTimeSpammer {

    private static final String LOGGER_TAG = "WorkaroundTimeSpammer";

    private static final long RETRY_CONNECTION_INTERVAL_MILLIS = 5000; // 5 seconds
    private static final long SPAM_INTERVAL_MILLIS = 1000; // 1 second

    private final IFirmwareTroubleshooter mFirmwareTroubleshooter;
    /**
     * Core size 0 and max 1 with an unbounded queue: at most one worker thread runs the task,
     * others wait in the queue, and the idle thread ends after one minute.
     */
    private final ExecutorService mTaskExecutor = new ThreadPoolExecutor(//
            0, 1, //
            1, TimeUnit.MINUTES, //
            new LinkedBlockingQueue<Runnable>());
    private Future<?> mCurentSpammingTask;

    private long mRetryConnectionInterval = RETRY_CONNECTION_INTERVAL_MILLIS;

    /**
     * Create a new spammer.
     *
     * @param troubleshooter the troubleshooter to use for the connection
     */
    public WorkaroundTimeSpammer(IFirmwareTroubleshooter troubleshooter) {
        mFirmwareTroubleshooter = troubleshooter;
    }

    /**
     * Enqueue a task to start spamming fake time signals to the bridge at 1 second intervals. The attempt to connect
     * and spam the device is repeated after the retry interval (5 seconds by default).
     */
    public synchronized void start(final String ipAddress) {
        // Only one spamming task exists at a time; a second start is ignored even if it passes a
        // different address, until stop is called.
        if (mCurentSpammingTask != null) {
            return;
        }

        mCurentSpammingTask = mTaskExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        connectAndSpam(mFirmwareTroubleshooter, ipAddress);
                        // The retry wait follows every attempt, including one that spammed and
                        // then stopped, so reconnects happen at most every retry interval.
                        Thread.sleep(mRetryConnectionInterval);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag cleared by the exception, then ends the task;
                    // this loop is the only way out of the task.
                    Thread.currentThread().interrupt();
                    LutLog.i(LOGGER_TAG, "Spam task interrupted.");
                    return;
                }
            }
        });
    }

    /**
     * Stops spamming, canceling the task if it's currently running. It's a no-op if there is no spamming task enqueued.
     */
    public synchronized void stop() {
        if (mCurentSpammingTask != null) {
            // Passing true interrupts the worker thread, which breaks any sleep in the task and
            // ends it.
            mCurentSpammingTask.cancel(true);
            mCurentSpammingTask = null;
        }
    }

    /**
     * One connection attempt. Once a client is created, every path through here disconnects it
     * before returning.
     */
    private void connectAndSpam(IFirmwareTroubleshooter troubleshooter, String ipAddress) {
        NonblockingClient client;

        try {
            client = troubleshooter.createNonBlockingLeapConnection(ipAddress);
        } catch (Exception e) {
            LutLog.e(LOGGER_TAG, "Got exception creating connection for spamming.", e);
            return;
        }

        String versionStr = troubleshooter.pingServer(client);
        if (versionStr == null) {
            LutLog.i(LOGGER_TAG, "Unable to ping for version.");
            client.disconnect();
            return;
        }

        if (!troubleshooter.isWorkaroundRequired(versionStr)) {
            client.disconnect();
            return;
        }

        spamIndefinitelyUsingClient(client, troubleshooter);
        client.disconnect();
    }

    private void spamIndefinitelyUsingClient(NonblockingClient client, IFirmwareTroubleshooter troubleshooter) {
        try {
            // Keeps spamming until applyWorkaroundFakeTime returns false; the caller then
            // disconnects and the outer loop retries later.
            while (troubleshooter.applyWorkaroundFakeTime(client)) {
                Thread.sleep(SPAM_INTERVAL_MILLIS);
            }
        } catch (InterruptedException e) {
            // With the flag set again, the next sleep in the task loop throws at once, so an
            // interrupt here still ends the task.
            Thread.currentThread().interrupt();
            LutLog.d(LOGGER_TAG, "Spam interval sleep interrupted.");
        }
    }

    /**
     * Package-private so callers in the same package can shorten the wait between connection
     * attempts.
     */
    void setRetryConnectionIntervalMillis(long intervalMillis) {
        mRetryConnectionInterval = intervalMillis;
    }
}
