package com.dradalor.lutronconnect.model.enums;

/**
 * Enum for Pico types
 */
public enum PicoType {
    /**
     * UNKNOWN is the fallback member for a Pico whose button layout matches none of the listed
     * types.
     */
    PICO_2B, PICO_3B, PICO_4B, PICO_2BRL, PICO_3BRL, UNKNOWN
}
