/*
 * Supplies the current session and lets java.util.Observer listeners register.
 */
package com.dradalor.lutronconnect.interfaces;

import java.util.Observer;

public interface ISessionProvider {
    ISession getSession();
    void addObserver(Observer observer);
}
