package com.dradalor.taskframework;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.dradalor.logginglib.LutLog;
import com.dradalor.taskframework.interfaces.Cancellable;
import com.dradalor.taskframework.interfaces.TimedCallable;
import com.dradalor.taskframework.utils.TimeoutHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

/**
 * Uses a {@link FutureTask}, a {@link TimeoutHelper} and
 * a {@link Callable} to execute a task and handle condition such as timeout
 * and cancellation. Currently uses {@link LoggingCallableDecorator} for logging purposes.
 */
class ExecutableTaskHolder implements Cancellable {
    private String mCallableName = null;
    private FutureTask<Object> mFutureTask = null;
    private TaskCompletionSource<Object> mTaskCompletionSource = null;
    private TimeoutHelper mTimeoutHelper = null;
    private static final String TAG = ExecutableTaskHolder.class.getSimpleName();
    private final Object mLock = new Object();

    /**
     * Creates an {@link ExecutableTaskHolder} with a timed callable
     * @param callable (cannot be null)
     */
    protected ExecutableTaskHolder(final TimedCallable callable) {

        mCallableName = callable.getClass().getSimpleName();
        mTaskCompletionSource = new TaskCompletionSource<>();
        // The callable is wrapped for start/done logging before going into the FutureTask, so
        // done() below sees the decorator's result or the exception the callable threw.
        mFutureTask = new FutureTask<Object>((Callable<Object>) new LoggingCallableDecorator(callable)) {
            /**
             * Handles a number of outcomes. 1) Exceptions: Sets the task completion source to
             * either the exception or the cause of the exception. 2) Timeout and Cancellation:
             * Sets the task completion source to error. 3) Default: Sets the task completion
             * source to return the result of the callable.
             */
            @Override
            protected void done() {
                // done() runs on whichever thread completes the FutureTask: the worker after
                // call() returns or throws, or the thread that calls cancel().
                super.done();
                synchronized (mLock) {
                    // The timeout check comes before the cancel check because onTimeout() cancels
                    // the FutureTask too; reversed, a timeout would be reported as a
                    // CancellationException.
                    if (mTimeoutHelper.hasTimedOut()) {
                        mTaskCompletionSource.trySetError(new TimeoutException("Process time out"));
                    } else if (mFutureTask.isCancelled()) {
                        mTaskCompletionSource.trySetError(new CancellationException("Process cancelled"));
                    } else {
                        LutLog.d(TAG, mCallableName + " Done Called");
                        // The timer is stopped only on this path; cancel() already stops it, and
                        // after a timeout it has already fired.
                        mTimeoutHelper.stopTimer();
                        // Will cause an exception if the callable does
                        try {
                            // get() does not block here because done() only runs once the
                            // FutureTask has finished; a failure in call() comes out of get() as
                            // an ExecutionException.
                            mTaskCompletionSource.trySetResult(get());
                            LutLog.d(TAG, mCallableName + " Result Set");
                        } catch (Exception e) {
                            Exception exception = e;
                            // For convenience, give the user the cause of the exception not
                            // the more generic exception that the FutureTask has wrapped
                            // around what was thrown. However if the cause is NOT an exception
                            // that can be passed into trySetError, the user will have
                            // to escalate further themselves.
                            if (e.getCause() != null &&
                                    e.getCause() instanceof Exception) {
                                exception = (Exception) e.getCause();
                            }
                            // trySetError and trySetResult do not throw if the source was already
                            // completed, so a late second outcome is dropped.
                            mTaskCompletionSource.trySetError(exception);
                            LutLog.d(TAG, mCallableName + " Exception set: " + exception.getMessage(), exception);
                        }
                    }

                }
            }
        };
        // The timer is created after the FutureTask yet is read in done(); the FutureTask only
        // runs from execute(), after this constructor returns.
        mTimeoutHelper = new TimeoutHelper(callable.getTimeout()) {
            @Override
            protected void onTimeout() {
                synchronized (mLock) {
                    LutLog.i(TAG, mCallableName + " Timeout Called");
                    // The check keeps a timeout from cancelling a task that cancel() has already
                    // cancelled.
                    if (!mFutureTask.isCancelled()) {
                        mFutureTask.cancel(true);
                    }
                }
            }
        };
    }

    /**
     * Gets task within the task completion source. For simplicity, it isn't a Task<Callable>,
     * but a native Task.
     * @return {@link Task}
     */
    protected Task<Object> getTask() {
        return mTaskCompletionSource.getTask();
    }

    /**
     * Executes the future task with the executor if it is not null, otherwise runs the
     * future task on a new thread. Starts the timeout timer afterwards.
     * @param executor
     */
    protected void execute(Executor executor) {
        if (executor == null) {
            (new Thread(mFutureTask)).start();
        } else {
            executor.execute(mFutureTask);
        }
        // The timer starts only after the task is handed to the executor, so time spent waiting in
        // the executor's queue counts toward the timeout.
        mTimeoutHelper.startTimer();
    }

    /**
     * Cancels the future task (interrupting it if running) and stops the timer
     */
    @Override
    public void cancel() {
        synchronized (mLock) {
            LutLog.i(TAG, mCallableName + " Cancel Called");
            mTimeoutHelper.stopTimer();
            // Passing true interrupts the worker thread if call() is running; done() then reports
            // a CancellationException, or a TimeoutException if the timer fired first.
            mFutureTask.cancel(true);
        }
    }

    /**
     * Simple logging decorator that will output start and done to we see when a task is actually
     * started. It's possible that, if the task fails, it will not show the done message.
     */
    private class LoggingCallableDecorator implements Callable<Object> {

        private Callable<Object> mCallable;

        /**
         * Creates a loggin callable decorator
         * @param wrapped
         */
        LoggingCallableDecorator(Callable<Object> wrapped) {
            mCallable = wrapped;
        }

        public Object call() throws Exception {
            String name = mCallable.getClass().getSimpleName();
            LutLog.i(name, "started");
            Object result = mCallable.call();
            LutLog.i(name, "done");
            return result;
        }
    }
}
