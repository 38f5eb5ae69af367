/*
 * EventManager matches subscriptions on getSender; getMessage carries the payload.
 */
package com.dradalor.lutronconnect.common.eventmanager;

public interface IEvent {

    Object getSender();

    Object getMessage();
}
