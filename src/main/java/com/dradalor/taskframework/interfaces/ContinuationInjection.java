package com.dradalor.taskframework.interfaces;

import java.util.List;

/**
 * Interface for injecting the items to be executed next, based on the results so far.
 */
public interface ContinuationInjection<T> {
    /**
     * Receives the results gathered so far; returns the next items to run.
     */
    public List<T> inject(List results);
}
