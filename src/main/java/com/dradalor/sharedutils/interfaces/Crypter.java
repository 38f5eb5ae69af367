/*
 * Byte-array encrypt and decrypt pair; either may throw any Exception.
 */
package com.dradalor.sharedutils.interfaces;

public interface Crypter {

  byte[] decrypt(byte[] data) throws Exception;

  byte[] encrypt(byte[] data) throws Exception;
}
