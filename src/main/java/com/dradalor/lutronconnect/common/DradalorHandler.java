package com.dradalor.lutronconnect.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler on the main thread that holds its owner (an activity, view or helper) weakly, so
 * that messages still queued do not keep the owner alive. Messages that arrive after the owner is
 * gone are dropped; the others go to {@link #handleMsg(Message)}.
 *
 * @param <T> the type of the owner
 */
public abstract class DradalorHandler<T> extends Handler {

    private final WeakReference<T> mTarget;

    public DradalorHandler(final T target) {
        // Bound to the main looper whatever thread creates it, so handleMsg always runs on the UI
        // thread.
        super(Looper.getMainLooper());
        mTarget = new WeakReference<T>(target);
    }

    /**
     * @return the owner, or null once it is gone.
     */
    public T getTarget() {
        return mTarget.get();
    }

    @Override
    public final void handleMessage(final Message msg) {
        // The owner may still go away after this check, so handleMsg should read getTarget()
        // itself and test it for null.
        if (getTarget() != null) {
            handleMsg(msg);
        }
    }

    /**
     * Handles a message while the owner is still there.
     */
    public abstract void handleMsg(Message msg);
}
