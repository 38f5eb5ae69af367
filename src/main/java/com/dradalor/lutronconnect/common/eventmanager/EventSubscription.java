/*
 * Value object pairing an event type, a sender and a subscriber, with equality and hash over all
 * three, so EventManager can remove a subscription by rebuilding it from the same arguments.
 */
package com.dradalor.lutronconnect.common.eventmanager;

public class EventSubscription {
    private final Class<?> mEventType;
    private final Object mSender;
    private final Subscriber mSubscriber;

    EventSubscription(Class<?> eventType, Object sender, Subscriber subscriber) {
        mEventType = eventType;
        mSender = sender;
        mSubscriber = subscriber;
    }

    Object getSender() {
        return mSender;
    }

    Class<?> getEventType() {
        return mEventType;
    }

    Subscriber getSubscriber() {
        return mSubscriber;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof EventSubscription))
            return false;

        EventSubscription p = (EventSubscription) obj;
        // A null field throws NullPointerException here and in hashCode, since the constructor
        // accepts nulls.
        return mEventType.equals(p.mEventType)
                && mSender.equals(p.mSender)
                && mSubscriber.equals(p.mSubscriber);
    }

    @Override
    public int hashCode() {
        // Example: field hashes 1, 2 and 3 give 1*31+2 = 33, then 33*31+3 = 1026.
        int result = mEventType.hashCode();
        result = 31 * result + mSender.hashCode();
        result = 31 * result + mSubscriber.hashCode();
        return result;
    }
}
