/*
 * Checked exception with no message, fields or custom constructor.
 */
package com.dradalor.lutronconnect.common.lhcexceptions;

public class XMLRequestTimeoutException extends Exception {
}
