package com.dradalor.taskframework.utils;

import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Adapters that turn a value, an error or a plain Callable into a TimedCallable with a timeout of
 * 0.
 */
public class TimedCallables {
    /**
     * Creates a TimedCallable from an existing Callable.
     */
    public static <T> TimedCallable<T> call(final Callable<T> callable) {
        // Exceptions from the wrapped callable pass through unchanged. Parameters are ignored.
        return new TimedCallable<T>() {
            @Override
            public void setParams(List params) {} // not used

            @Override
            public T call() throws Exception {
                return callable.call();
            }

            @Override
            public int getTimeout() {
                // Zero means no timer when passed to TimeoutHelper, since only positive values
                // start one.
                return 0;
            }
        };
    }
    
    /**
     * Creates a TimedCallable that can return result instantly. TimedCallable
     * does not need to wait on anything.
     */
    public static <T> TimedCallable<T> forResult(final T result) {
        // Every call returns the same result instance.
        return new TimedCallable<T>() {
            @Override
            public void setParams(List params) {} // not used

            @Override
            public T call() throws Exception {
                return result;
            }

            @Override
            public int getTimeout() {
                return 0;
            }
        };
    }

    /**
     * Creates a TimedCallable that throws an exception immediately.
     */
    public static <T> TimedCallable<T> forError(final Exception error) {
        // The same exception instance is thrown on every call. Its stack trace is the one captured
        // where it was created, not where call() runs.
        return new TimedCallable<T>() {
            @Override
            public void setParams(List params) {} // not used

            @Override
            public T call() throws Exception {
                throw error;
            }

            @Override
            public int getTimeout() {
                return 0;
            }
        };
    }
}
