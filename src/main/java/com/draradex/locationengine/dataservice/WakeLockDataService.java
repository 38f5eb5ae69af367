/*
 * Counts wake-lock requests per tag, acquiring the underlying lock when the first tag appears and
 * releasing it when the map becomes empty. addWakeLock and removeWakeLock hold the count map's
 * lock, so the size check and the acquire or release call happen together. stop clears all counts
 * before onStop without calling releaseWakeLock. onRelease nulls the map and the listener queue,
 * so later add, remove, start and stop calls return early.
 */
package com.draradex.locationengine.dataservice;

import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LifecycleComponent;
import com.draradex.logging.ErrorLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Provide wake locks.
 *
 * @param <T> the type of engine services
 */
public abstract class WakeLockDataService<T extends EngineServices> extends LifecycleComponent {

    // wake lock counts by tag
    Map<String, int[]>  wakeLockCounts = new ConcurrentHashMap<>();

    // listeners
    Queue<Object> listeners = new ConcurrentLinkedQueue<>();

    /**
     * Called on release. For override by subclass.
     */
    public void onWakeLocksReleased() {
        // override
    }

    /**
     * Called by addWakeLock only when the map goes from empty to holding one tag.
     */
    public abstract void acquireWakeLock();

    /**
     * Called by removeWakeLock whenever the map is empty afterwards, including when the given tag
     * was not present.
     */
    public abstract void releaseWakeLock();

    /**
     * Clears and nulls both collections, then calls onWakeLocksReleased; releaseWakeLock is not
     * called here.
     */
    @Override
    protected final void onRelease() {

        // remove wake locks
        if (wakeLockCounts != null) {
            wakeLockCounts.clear();
            wakeLockCounts = null;
        }

        // remove listeners
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }

        onWakeLocksReleased();
    }

    /**
     * Example: a tag added twice has count 2; the first removal leaves 1 and keeps the lock, and
     * the second drops the entry and, if no other tag remains, calls releaseWakeLock. Math.max
     * keeps the count from going below zero.
     */
    public final void removeWakeLock(String tag) {

        Map<String, int[]> wakeLockCounts = this.wakeLockCounts;

        if (wakeLockCounts == null) {
            return;
        }

        Set<String> tags = wakeLockCounts.keySet();
        synchronized (wakeLockCounts) {
            for (Iterator<String> iterator = tags.iterator(); iterator.hasNext();) {
                String t = iterator.next();
                if (t.equals(tag)) {
                    int[] count = wakeLockCounts.get(t);
                    count[0] = Math.max(count[0] - 1, 0);
                    if (count[0] == 0) {
                        // Removing through the key-set iterator deletes the entry from the
                        // concurrent map while its keys are being walked.
                        iterator.remove();
                    }
                    break;
                }
            }

            // release the wake lock when no tag remains
            if (wakeLockCounts.size() == 0) {
                releaseWakeLock();
            }
        }
    }

    /**
     * Counts live in one-element int arrays, so a repeated tag is incremented in place without
     * another put.
     */
    public final void addWakeLock(String tag) {

        Map<String, int[]> wakeLockCounts = this.wakeLockCounts;

        if (wakeLockCounts == null) {
            return;
        }

        Set<String> tags = wakeLockCounts.keySet();
        synchronized (wakeLockCounts) {
            for (String t : tags) {
                if (t.equals(tag)) {
                    int[] count = wakeLockCounts.get(t);
                    count[0] = count[0] + 1;
                    return;
                }
            }

            // first acquisition
            wakeLockCounts.put(tag, new int[] {1});

            // acquire the wake lock for the first tag
            if (wakeLockCounts.size() == 1) {
                // A size of 1 right after the put means this tag is the only one, so the
                // underlying lock is acquired exactly on the empty-to-one transition.
                acquireWakeLock();
            }
        }
    }

    @Override
    public final void start(Map<String, Object> startValues) {

        Queue<Object> listeners = this.listeners;
        if (listeners == null) {
            return;
        }

        onStart(startValues);
        synchronized (listeners) {
            for (Object l : listeners) {
                try {

                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logError("WakeLockDataService", e);
                }
            }
        }
    }

    @Override
    public final void stop(Map<String, Object> stopValues) {

        // Counts are cleared before onStop, so the next addWakeLock sees an empty map and calls
        // acquireWakeLock again.
        Map<String, int[]> wakeLockCounts = this.wakeLockCounts;
        Queue<Object> listeners = this.listeners;

        if (wakeLockCounts == null || listeners == null) {
            return;
        }

        // clear wake lock counts
        wakeLockCounts.clear();

        // stop
        onStop(stopValues);

        // clean up
        synchronized (listeners) {
            for (Object l : listeners) {
                try {

                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logError("WakeLockDataService", e);
                }
            }
        }
    }
}
