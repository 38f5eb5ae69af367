/*
 * Checked exception whose only state is the description given to its constructor.
 */
package com.dradalor.lutronconnect.common.lhcexceptions;

public class LeapTimeOutException extends Exception {

    public LeapTimeOutException(final String pDescription) {
        super(pDescription);
    }
}
