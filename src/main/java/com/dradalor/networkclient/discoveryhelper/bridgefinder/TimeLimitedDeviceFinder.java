/*
 * Adds time limits to another finder by becoming its listener. Each start asks the decider for an
 * upper limit and an extension and schedules a stop after the upper limit. Each device found asks
 * the decider again with that device, and if the extension is positive, pushes the extension stop
 * back to that many milliseconds after the latest device. Whichever timer fires first calls
 * stopDiscovery, and the resulting conclusion cancels the Timer. The inner listener and the public
 * methods share this object's lock.
 */
package com.dradalor.networkclient.discoveryhelper.bridgefinder;

import androidx.core.util.Pair;

import com.dradalor.logginglib.LutLog;
import com.dradalor.networkclient.discoveryhelper.DeviceFinderStatusListener;
import com.dradalor.networkclient.discoveryhelper.DiscoverySummaryEnum;
import com.dradalor.networkclient.discoveryhelper.NoOpDeviceFinderStatusListener;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps a {@link IDeviceFinder} with timeouts that stop its discovery.
 */
class TimeLimitedDeviceFinder<T> implements IDeviceFinder<T> {

    private final static String LOGGER_TAG = "TimeLimitedDeviceFinder";
    private final IDeviceFinder<T> mUnderlyingFinder;
    private final ITimeoutDecider<T> mTimeoutDecider;
    private DeviceFinderStatusListener<T> mStatusListener = new NoOpDeviceFinderStatusListener<>();
    private long mUpperLimitTimeout;
    /**
     * For example, with an upper limit of 10000, an extension of 2000 and devices found at 1000
     * and 2500 ms, the extension stop fires at 4500 ms, well before the upper limit.
     */
    private long mExtensionTimeout;
    /**
     * Created lazily and dropped after cancelAllTasks, because a cancelled Timer cannot schedule
     * again.
     */
    private Timer mTimer = null;
    private TimerTask mExtensionTimeLimitStopTask = null;

    public TimeLimitedDeviceFinder(IDeviceFinder<T> underlyingFinder, ITimeoutDecider<T> timeoutDecider) {
        mUnderlyingFinder = underlyingFinder;
        mTimeoutDecider = timeoutDecider;
        underlyingFinder.setOnDiscoveryStatusListener(new DeviceFinderStatusListener<T>() {
            @Override
            public void onDiscoveryConcluded(DiscoverySummaryEnum result, Map<String, T> discoveredDevices) {
                synchronized (TimeLimitedDeviceFinder.this) {
                    cancelAllTasks();
                    mStatusListener.onDiscoveryConcluded(result, discoveredDevices);
                }
            }

            @Override
            public void onDiscovery(String macAddress, T discoveredDevice) {
                synchronized (TimeLimitedDeviceFinder.this) {
                    // This also overwrites the upper limit, but the upper stop is already
                    // scheduled, so only the new extension value has any effect here.
                    setTimeouts(discoveredDevice);
                    if (mExtensionTimeout > 0) {
                        // Cancel the pending extension stop; it is rescheduled after notifying the listener
                        cancelFinderExtensionStop();
                    }

                    // The outer listener is called while this object's lock is held.
                    mStatusListener.onDiscovery(macAddress, discoveredDevice);

                    if (mExtensionTimeout > 0) {
                        scheduleExtensionTimeLimitStop();
                    }
                }
            }
        });
    }

    @Override
    public synchronized void startDiscovery() {
        setTimeouts(null);
        mUnderlyingFinder.startDiscovery();
        // The delay is the upper limit just read from the decider.
        scheduleUpperTimeLimitStop();
    }

    @Override
    public synchronized void startDiscovery(T toDiscover) {
        setTimeouts(toDiscover);
        mUnderlyingFinder.startDiscovery(toDiscover);
        scheduleUpperTimeLimitStop();

    }

    private void setTimeouts(T toDiscover) {
        Pair<Long, Long> timeouts = mTimeoutDecider.getTimeout(toDiscover);
        // Both Pair elements are unboxed, so a decider must not return null for either one.
        mUpperLimitTimeout = timeouts.first;
        mExtensionTimeout = timeouts.second;
    }

    @Override
    public synchronized void stopDiscovery() {
        mUnderlyingFinder.stopDiscovery();
    }

    @Override
    public synchronized void setOnDiscoveryStatusListener(DeviceFinderStatusListener<T> statusListener) {
        mStatusListener = statusListener;
    }

    /**
     * Schedule a time to stop discovery on timeout
     */
    private void scheduleUpperTimeLimitStop() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        LutLog.d(LOGGER_TAG, "Upper limit timeout set at " + System.currentTimeMillis());

        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LutLog.d(LOGGER_TAG, "Upper limit timeout fired at " + System.currentTimeMillis());
                // Runs on the Timer thread and goes through the synchronized stopDiscovery. With
                // BridgeFinder underneath, the conclusion arrives synchronously, so cancelAllTasks
                // runs inside this task.
                stopDiscovery();
            }
        }, mUpperLimitTimeout);
    }

    private void scheduleExtensionTimeLimitStop() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        mExtensionTimeLimitStopTask = new TimerTask() {
            @Override
            public void run() {
                LutLog.d(LOGGER_TAG, "Extension timeout fired at " + System.currentTimeMillis());
                stopDiscovery();
            }
        };

        LutLog.d(LOGGER_TAG, "Extension timeout set at " + System.currentTimeMillis());

        mTimer.schedule(mExtensionTimeLimitStopTask, mExtensionTimeout);
    }

    private void cancelFinderExtensionStop() {
        // Only the latest extension task is tracked; cancelling one that has already run or been
        // cancelled has no effect.
        if (mExtensionTimeLimitStopTask != null) {
            mExtensionTimeLimitStopTask.cancel();
        }
    }

    private void cancelAllTasks() {
        if (mTimer != null) {
            // Cancels every pending task, both the upper and the extension stops.
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Supplies the Timer used for later scheduling; any conclusion replaces it with a new Timer on
     * the next schedule.
     */
    void setTimer(Timer timer) {
        mTimer = timer;
    }

}
