package com.dradalor.taskframework.interfaces;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * This interface is essentially a Callable with an extra method to get the
 * timeout value.
 * @param <T> the return type for the TimedCallable
 */
public interface TimedCallable<T> extends Callable<T> {
    /**
     * Sets a list of parameters to be used by getTimeout() and/or
     * call().  It is up to the implementation of this function to use
     * params as needed.
     */
    public void setParams(List params);
    
    /**
     * Returns the timeout that should be used when running the call() method.
     */
    public int getTimeout();
}
