/*
 * Holds one public static string constant, a single colon, for reuse elsewhere.
 */
package com.dradalor.sharedutils;

public class CommonConstants {

    public static final String COLON = ":";
}
