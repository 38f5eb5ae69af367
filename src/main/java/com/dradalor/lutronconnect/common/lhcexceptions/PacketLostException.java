/*
 * Checked exception with no state and only the default constructor, so its message is null.
 */
package com.dradalor.lutronconnect.common.lhcexceptions;

public class PacketLostException extends Exception {

}
