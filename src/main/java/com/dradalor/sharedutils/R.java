package com.dradalor.sharedutils;

/**
 * Reference resource class
 */
public final class R {
    private R() {
    }
}
