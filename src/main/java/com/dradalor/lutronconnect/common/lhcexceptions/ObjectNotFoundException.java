/*
 * Checked exception carrying a caller-supplied description as its message.
 */
package com.dradalor.lutronconnect.common.lhcexceptions;

public class ObjectNotFoundException extends Exception {

    public ObjectNotFoundException(String description) {
        super(description);
    }
}
