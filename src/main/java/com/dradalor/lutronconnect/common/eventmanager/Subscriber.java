/*
 * Callback EventManager runs from its handler for each published event matching a subscription.
 */
package com.dradalor.lutronconnect.common.eventmanager;

public interface Subscriber {

    void update(IEvent event);

}
