package com.dradalor.lutronconnect.manager;

/**
 * Used to indicate when the default system can not be loaded.
 */
public class SystemNotLoadedException extends Exception {

    /**
     * Fixed serial version id for this checked exception.
     */
    private static final long serialVersionUID = 4346183267556356748L;
}
