/*
 * Checked exception holding a caller-supplied description as its message.
 */
package com.dradalor.lutronconnect.common.lhcexceptions;

public class MultiSystemNotFoundException extends Exception {

    public MultiSystemNotFoundException(final String pDescription) {
        super(pDescription);
    }


}
