package com.dradalor.taskframework.interfaces;

/**
 * Interface to allow canceling.
 */
public interface Cancellable {
    /**
     * Implementations decide what stopping means; nothing here defines repeat calls.
     */
    void cancel();
}
