/*
 * Contract for receiving lifecycle change notifications, one LifeCycleAction per call.
 */
package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.common.eventmanager.LifeCycleEvent;

public interface LifeCycleObservable {
    void notifyLifeCycleChange(LifeCycleEvent.LifeCycleAction lifeCycleAction);
}
