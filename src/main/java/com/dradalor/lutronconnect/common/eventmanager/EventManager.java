/*
 * Delivers published events to subscribers registered for a given sender and event type. subscribe
 * and unsubscribe change a shared subscription set under the instance lock. publish scans that set
 * and, for each match, queues a message on publishHandler, whose handleMsg passes the pair to
 * handlePublish to call the subscriber's update, so subscribers run from the handler's queue after
 * publish has posted.
 */
package com.dradalor.lutronconnect.common.eventmanager;

import android.os.Handler;
import android.os.Message;

import com.dradalor.lutronconnect.common.DradalorHandler;
import com.dradalor.lutronconnect.common.DradalorWeakSet;

import java.util.Set;

public class EventManager {

    /**
     * The holder idiom lets the JVM create the single instance lazily and thread-safely on the
     * first getInstance call.
     */
    private static class EventManagerSingletonHolder {
        private static final EventManager instance = new EventManager();

        private EventManagerSingletonHolder() {

        }
    }

    public static EventManager getInstance() {
        return EventManagerSingletonHolder.instance;
    }

    private final Set<EventSubscription> mSubscriptions = new DradalorWeakSet<EventSubscription>();

    public synchronized void subscribe(Class<?> eventType, Object sender, Subscriber subscriber) {
        EventSubscription eventSubscription = new EventSubscription(eventType, sender, subscriber);
        mSubscriptions.add(eventSubscription);
    }

    /**
     * Builds an equal triple instead of finding the stored one; removal works because
     * EventSubscription equality covers type, sender and subscriber.
     */
    public synchronized void unsubscribe(Class<?> eventType, Object sender, Subscriber subscriber) {
        EventSubscription eventSubscription = new EventSubscription(eventType, sender, subscriber);
        mSubscriptions.remove(eventSubscription);
    }

    public void publish(IEvent event) {
        for (EventSubscription eventSubscription : mSubscriptions) {
            // The sender must be equal, while the subscribed type may be a supertype: a
            // subscription for IEvent.class matches every LifeCycleEvent from that sender.
            // Comparing hash codes first skips equals for senders that cannot match.
            if ((eventSubscription.getSender().hashCode() == event.getSender().hashCode()
                    && eventSubscription.getSender().equals(event.getSender())
                    && eventSubscription.getEventType().isAssignableFrom(event.getClass()))) {
                // A Message carries one obj, so subscription and event travel as a two-element
                // array that handlePublish unpacks by index.
                Object[] params = new Object[2];
                params[0] = eventSubscription;
                params[1] = event;
                Message message = Message.obtain();
                message.obj = params;
                publishHandler.sendMessage(message);
            }
        }
    }

    private final Handler publishHandler = new DradalorHandler<EventManager>(this) {

        @Override
        public void handleMsg(Message msg) {
            final Object[] params = (Object[]) msg.obj;
            handlePublish(params);
        }
    };

    private void handlePublish(Object[] params) {
        // Any message whose array is not exactly this pair is ignored.
        if (params.length == 2) {
            EventSubscription eventSubscription = (EventSubscription) params[0];
            IEvent event = (IEvent) params[1];
            eventSubscription.getSubscriber().update(event);
        }
    }

}
