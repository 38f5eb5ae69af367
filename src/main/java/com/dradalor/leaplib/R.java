package com.dradalor.leaplib;

/**
 * Empty placeholder R class.
 */
public final class R {
    private R () {
    }
}
