/*
 * Event reporting a lifecycle step of a LifeCycleObservable: getSender returns that observable,
 * which EventManager matches against subscriptions, and getMessage returns the LifeCycleAction for
 * subscribers to inspect.
 */
package com.dradalor.lutronconnect.common.eventmanager;

import com.dradalor.lutronconnect.common.LifeCycleObservable;

public class LifeCycleEvent implements IEvent {

    private final LifeCycleObservable mLifeCycleSender;
    private final LifeCycleAction mLifeCycleAction;

    public LifeCycleEvent(LifeCycleObservable sender, LifeCycleAction action) {
        mLifeCycleSender = sender;
        mLifeCycleAction = action;
    }

    public enum LifeCycleAction {
        CREATE,
        ATTACH,
        PAUSE,
        DESTROY,
        RESUME;
    }

    @Override
    public Object getSender() {
        return mLifeCycleSender;
    }

    @Override
    public Object getMessage() {
        return mLifeCycleAction;
    }
}
