package com.dradalor.lutronconnect.listener;

/**
 * interface for Receiving any pending requests
 */
public interface FragmentRefreshReceiver {
    /**
     * This will be called on resume to resend any pending requests that were recent issued with no response received
     */
    void refresh();
}
