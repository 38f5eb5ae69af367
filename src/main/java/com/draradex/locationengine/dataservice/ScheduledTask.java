package com.draradex.locationengine.dataservice;

/**
 * Value object with a notifier callback.
 */
public final class ScheduledTask {

    /**
     * Notifier callback.
     */
    public interface Notifier {

        /**
         * Notifies the callback.
         */
        void onNotify();
    }

    /**
     * A public value holder with no rules of its own.
     */
    public long timestamp;
    public int count;
    public double value;
    public Notifier callback;
}
