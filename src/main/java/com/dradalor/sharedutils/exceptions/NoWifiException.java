/*
 * Checked exception with no state; callers must catch or declare it.
 */
package com.dradalor.sharedutils.exceptions;

public class NoWifiException extends Exception {
}
