/*
 * Checked exception with only the implicit no-argument constructor, so its message is null.
 */
package com.dradalor.lutronconnect.common.lhcexceptions;

public class NullProgrammableObjectException extends Exception {
}
