package com.dradalor.uicomponents.listeners;

/**
 * Implemented by components that can be put back to their default state.
 */
public interface Resettable {
    /**
     * Resets internal state to default
     */
    void reset();
}
