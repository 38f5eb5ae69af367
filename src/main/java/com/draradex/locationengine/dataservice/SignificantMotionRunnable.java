/*
 * Runs when significant-motion tracking times out: it removes the registered motion listeners
 * through the service's own removal method, which stops tracking once that queue empties, and then
 * calls each timeout listener, logging any exception and moving on to the next.
 */
package com.draradex.locationengine.dataservice;

import com.draradex.logging.ErrorLogger;

import java.util.Queue;

/**
 * Handles the significant motion timeout: removes the motion listeners and notifies the timeout listeners.
 */
public final class SignificantMotionRunnable implements Runnable {

    final SignificantMotionDataService service;

    /**
     * Constructor.
     */
    public SignificantMotionRunnable(SignificantMotionDataService service) {
        this.service = service;
    }

    @Override
    public final void run() {

        // The service's queues are read directly; after its onRelease they are null and run
        // returns.
        Queue<SignificantMotionDataService.MotionListener> motionListeners = service.motionListeners;
        Queue<SignificantMotionDataService.TimeoutListener> timeoutListeners = service.timeoutListeners;

        if (motionListeners == null || timeoutListeners == null) {
            return;
        }

        // Holding this lock does not block removeMotionListener, which locks the same queue again
        // on this thread, because Java monitors are reentrant.
        synchronized (motionListeners) {
            for (SignificantMotionDataService.MotionListener listener : motionListeners) {
                service.removeMotionListener(listener);
            }
        }

        synchronized (timeoutListeners) {
            for (SignificantMotionDataService.TimeoutListener listener : timeoutListeners) {
                try {
                    String message = "broadcasting significant motion timeout=" + listener.getClass().getName();
                    listener.onTimeout();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logError("SignificantMotionDataService", e);
                }
            }
        }
    }
}
