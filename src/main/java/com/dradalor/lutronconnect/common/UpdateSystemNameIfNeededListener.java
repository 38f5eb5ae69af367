package com.dradalor.lutronconnect.common;

/**
 * Callback invoked once updating the system name, if needed, has completed.
 */
public interface UpdateSystemNameIfNeededListener {
    /**
     * Called once the update finishes, whether or not a rename was needed.
     */
    void onComplete();
}
