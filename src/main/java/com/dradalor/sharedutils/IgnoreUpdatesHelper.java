package com.dradalor.sharedutils;

import android.os.Handler;

import com.dradalor.sharedutils.interfaces.Observer;

import java.util.HashSet;
import java.util.Set;

/**
 * Use inside Observable class. Helps to keep track of change and notify observers after ignore window
 *
 */
public class IgnoreUpdatesHelper<T> {
    private boolean mIsIgnoreUpdates = false;
    private T mUpdatedValue;

    /**
     * Runs on the handler thread once the ignore window closes. It sends only the last value held
     * back during the window, and nothing if no update came in.
     */
    private final Runnable mUpdatableRunnable = new Runnable() {
        @Override
        public void run() {
            // Locks the helper itself so the swap back out of ignore mode cannot interleave with
            // update() or startIgnore().
            synchronized (IgnoreUpdatesHelper.this) {
                if (mUpdatedValue != null) {
                    for (Observer observer : mUpdatesObservers) {
                        observer.update(mUpdatedValue);
                    }
                }
                // Cleared after the delivery, so an update() racing in waits for the lock and then
                // sees the window as closed.
                mIsIgnoreUpdates = false;
            }
        }
    };

    private final Set<Observer<T>> mUpdatesObservers;
    private final Handler mUpdateHandler;

    public IgnoreUpdatesHelper() {
        mUpdatesObservers = new HashSet<>();
        // The no-argument Handler binds to the looper of the constructing thread, so the helper
        // has to be created on a thread that has a looper.
        mUpdateHandler = new Handler();
    }

    /**
     * Start ignoring updates
     */
    public synchronized void startIgnore() {
        //Handler needs to stop first in case the callback is already in the queue.
        mUpdateHandler.removeCallbacks(mUpdatableRunnable);

        // Ignoring starts at once; only stopIgnore with its delay ends it.
        mIsIgnoreUpdates = true;
        // Drops a value left over from an earlier window so it is not sent when this window
        // closes.
        mUpdatedValue = null;
    }

    /**
     * Stop ignoring updates after a delay
     */
    public synchronized void stopIgnore(long delay) {
        // Until the delay runs out, updates stay buffered. Calling startIgnore again before then
        // cancels this post.
        mUpdateHandler.postDelayed(mUpdatableRunnable, delay);
    }

    /**
     * Call method from within the real update check
     * If is not currently in ignore state it will update all observers
     * @param updatedValue the new value
     */
    public synchronized void update(T updatedValue) {
        //If not ignoring updates just notify observers
        if (!mIsIgnoreUpdates) {
            for (Observer<T> observer : mUpdatesObservers) {
                observer.update(updatedValue);
            }
        }
        else {
            // Only the latest value is kept; earlier ones from the same window are discarded.
            mUpdatedValue = updatedValue;
        }
    }

    /**
     * Add observer to be notified of updates
     * @param updateObserver the observer to add
     */
    public synchronized void addObserver(Observer<T> updateObserver) {
        mUpdatesObservers.add(updateObserver);
    }

    /**
     * Delete observer
     * @param updateObserver the observer to remove
     */
    public synchronized void deleteObserver(Observer<T> updateObserver) {
        mUpdatesObservers.remove(updateObserver);
    }

    /**
     * Removes all observers
     */
    public synchronized void deleteObservers() {
        mUpdatesObservers.clear();
    }
}
