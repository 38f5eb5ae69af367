/*
 * Forwards getTimeout to a replaceable decider, so a finder built with this proxy can have its
 * timeout policy swapped later. Both methods are synchronized, so each call uses either the old
 * decider or the new one, never a mix.
 */
package com.dradalor.networkclient.discoveryhelper.bridgefinder;

import androidx.core.util.Pair;

import com.dradalor.logginglib.LutLog;

public class ProxyTimeoutDecider<T> implements ITimeoutDecider<T> {

    private ITimeoutDecider<T> mTimeoutDecider;

    public ProxyTimeoutDecider(ITimeoutDecider<T> baseTimeoutDecider) {
        mTimeoutDecider = baseTimeoutDecider;
    }

    public synchronized void setTimeoutDecider(ITimeoutDecider<T> timeoutDecider) {
        LutLog.d(ProxyTimeoutDecider.class.getSimpleName(), "SWAP!!!!!!!!!");
        mTimeoutDecider = timeoutDecider;
    }

    @Override
    public synchronized Pair<Long, Long> getTimeout(T toDiscover) {
        return mTimeoutDecider.getTimeout(toDiscover);
    }
}
