package com.dradalor.lutronconnect.listener;

/**
 * Similar to google's PendingResult, this holds a call back class that will return the result
 * when available.
 */

public interface ResultCallback<Result> {
    /**
     * Called once, when the result becomes available.
     */
    void onResultReceived(Result result);
}
