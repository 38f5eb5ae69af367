/*
 * Limits LEAP reconnect attempts and rebuilds the LEAP connection for the default processor
 * system. Callers ask shouldReconnectLeap before calling reconnectLeap, and call
 * resetAttemptCounter to allow attempts again.
 */
package com.dradalor.lutronconnect.manager;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.model.ProcessorSystem;

import java.util.concurrent.atomic.AtomicInteger;

public class LeapReconnectManager {

    private static final String LOGGER_TAG = LeapReconnectManager.class.getSimpleName();
    private static final int MAX_LEAP_CONNECTION_ATTEMPT = 1;

    private final AtomicInteger mLeapConnectionAttempt = new AtomicInteger();

    private static class SingletonHolder {
        private static final LeapReconnectManager INSTANCE = new LeapReconnectManager();
    }

    private LeapReconnectManager() {
    }

    public static LeapReconnectManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean shouldReconnectLeap() {
        // Counts every call. After a reset, the first call gives 1 <= 1 and returns true; the
        // second gives 2 and returns false, as does each later call until the next reset.
        return mLeapConnectionAttempt.incrementAndGet() <= MAX_LEAP_CONNECTION_ATTEMPT;
    }

    public void resetAttemptCounter() {
        mLeapConnectionAttempt.set(0);
    }

    public boolean reconnectLeap() {
        boolean result;
        try {
            ProcessorSystem defaultSystem = SystemManager.getInstance().getDefaultSystem();
            result = TelnetManager.getInstance().recreateLeapConnection(defaultSystem);
        }
        catch (Exception e) {
            // Any exception, including one raised while getting the default system, is logged and
            // reported as false.
            AppLog.e(LOGGER_TAG, "Error while recreating Leap connection.", e);
            result = false;
        }
        return result;
    }
}
