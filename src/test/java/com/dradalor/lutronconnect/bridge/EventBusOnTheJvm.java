package com.dradalor.lutronconnect.bridge;

import com.dradalor.lutronconnect.communication.leap.LEAPSynchronousCommand;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * On a device (ART) EventBus may call a public subscriber method of a private class by reflection;
 * the JVM refuses such a call. The app has such subscribers (the private LEAP response listeners of
 * GeneralLEAPCommunicationManager, the voice alias DAOs and SonosCommunicationManager), so for tests
 * on the JVM their subscriber methods are made accessible once, in EventBus's own method cache,
 * which it then uses for every registration.
 */
final class EventBusOnTheJvm {

    /**
     * These classes are looked up by name with Class.forName. A name that does not resolve throws
     * ClassNotFoundException out of allowPrivateSubscribers.
     */
    private static final String[] LISTENER_OWNERS = {
            "com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager",
            "com.dradalor.lutronconnect.communication.leap.voicesynccommunication.AliasSyncCommDAO",
            "com.dradalor.lutronconnect.communication.leap.voicesynccommunication.alexa.AlexaConfigurationSyncCommDAO",
            "com.dradalor.lutronconnect.leap.voicesynccommunication.googleHome.GoogleHomeConfigurationSyncCommDAO",
            "com.dradalor.lutronconnect.manager.SonosCommunicationManager",
    };

    private EventBusOnTheJvm() {
    }

    static void allowPrivateSubscribers() throws ReflectiveOperationException {
        // subscriberMethodFinder and findSubscriberMethods are private members of EventBus. If
        // they are renamed, this throws NoSuchFieldException or NoSuchMethodException.
        final Field finderField = EventBus.class.getDeclaredField("subscriberMethodFinder");
        finderField.setAccessible(true);
        // Only the default EventBus's finder and cache are changed. Other EventBus instances still
        // refuse these subscribers.
        final Object finder = finderField.get(EventBus.getDefault());
        final Method find = finder.getClass().getDeclaredMethod("findSubscriberMethods", Class.class);
        find.setAccessible(true);
        for (String name : LISTENER_OWNERS) {
            allowListenersOf(Class.forName(name), finder, find);
        }
    }

    /** The response listeners among the class's nested classes, at any depth. */
    private static void allowListenersOf(Class<?> owner, Object finder, Method find) throws ReflectiveOperationException {
        // The recursion comes before the listener check. That way listeners nested inside
        // non-listener classes are reached too.
        for (Class<?> nested : owner.getDeclaredClasses()) {
            allowListenersOf(nested, finder, find);
            // Only response listeners are passed to findSubscriberMethods.
            if (!LEAPSynchronousCommand.BaseLEAPResponseListener.class.isAssignableFrom(nested)) {
                continue;
            }
            for (Object subscriberMethod : (List<?>) find.invoke(finder, nested)) {
                // "method" is the java.lang.reflect.Method held by each cached SubscriberMethod.
                // Making it accessible lets later invocations through the cache succeed.
                final Field methodField = subscriberMethod.getClass().getDeclaredField("method");
                methodField.setAccessible(true);
                ((Method) methodField.get(subscriberMethod)).setAccessible(true);
            }
        }
    }
}
