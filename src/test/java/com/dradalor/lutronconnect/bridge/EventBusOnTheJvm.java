package com.dradalor.lutronconnect.bridge;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * On a device (ART) EventBus may call a public subscriber method of a private class by reflection;
 * the JVM refuses such a call. The app has such subscribers (the private LEAP response listeners of
 * GeneralLEAPCommunicationManager), so for tests on the JVM their subscriber methods are made
 * accessible once, in EventBus's own method cache, which it then uses for every registration.
 */
final class EventBusOnTheJvm {

    private static final String[] PRIVATE_SUBSCRIBERS = {
            "com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager$GeneralLEAPSyncCommunicationHelper$ServerResponseListener",
            "com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager$GeneralLEAPSyncCommunicationHelper$LookupResponseListener",
            "com.dradalor.lutronconnect.manager.GeneralLEAPCommunicationManager$GeneralLEAPSyncCommunicationHelper$ServiceResponseListener",
    };

    private EventBusOnTheJvm() {
    }

    static void allowPrivateSubscribers() throws ReflectiveOperationException {
        final Field finderField = EventBus.class.getDeclaredField("subscriberMethodFinder");
        finderField.setAccessible(true);
        final Object finder = finderField.get(EventBus.getDefault());
        final Method find = finder.getClass().getDeclaredMethod("findSubscriberMethods", Class.class);
        find.setAccessible(true);
        for (String name : PRIVATE_SUBSCRIBERS) {
            final List<?> subscriberMethods = (List<?>) find.invoke(finder, Class.forName(name));
            for (Object subscriberMethod : subscriberMethods) {
                final Field methodField = subscriberMethod.getClass().getDeclaredField("method");
                methodField.setAccessible(true);
                ((Method) methodField.get(subscriberMethod)).setAccessible(true);
            }
        }
    }
}
