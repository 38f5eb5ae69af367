/*
 * Checked exception that stores the given description as its message, nothing more.
 */
package com.dradalor.lutronconnect.common.lhcexceptions;

public class NoConnectionClientInitializedException extends Exception {

    public NoConnectionClientInitializedException(final String pDescr) {
        super(pDescr);
    }
}
