/*
 * Decrypts AES-CBC data with PKCS7 padding, either a whole byte array at once or lazily through a
 * wrapping input stream. Both methods build the key and cipher the same way. Both turn the listed
 * JCA failures into EncryptionException and rethrow any other exception unchanged.
 */
package com.dradalor.sharedutils.encryptionUtils

import java.io.InputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class DecryptionHelper {
    companion object {
        @Throws(EncryptionException::class)
        fun aesDecrypt(encryptedData: ByteArray, key: ByteArray, iv: ByteArray): ByteArray {
            // SecretKeySpec rejects an empty key with IllegalArgumentException, and since this
            // line sits outside the try, that exception is not wrapped. A key of unsupported
            // length fails later in init and becomes EncryptionException.
            val secretKeySpec = SecretKeySpec(key, "AES")
            return try {
                // A new Cipher is built for each call because a Cipher holds state between calls.
                // The IV must be 16 bytes for AES and must match the one used for encryption.
                val cipher =  Cipher.getInstance("AES/CBC/PKCS7Padding").apply {
                    init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
                }
                // doFinal decrypts and strips the padding. Input that is not a multiple of 16
                // bytes, or that has bad padding, raises an exception that is wrapped below.
                cipher.doFinal(encryptedData)
            } catch (e: Exception) {
                when (e) {
                    is NoSuchAlgorithmException,
                    is NoSuchPaddingException,
                    is InvalidKeyException,
                    is InvalidAlgorithmParameterException,
                    is IllegalBlockSizeException,
                    is BadPaddingException -> throw EncryptionException(e)
                    else -> throw e
                }
            }
        }

        /**
         * Only the key, IV and cipher setup are checked here. Problems in the data show up while
         * the returned stream is read, and the caller must close that stream.
         */
        @Throws(EncryptionException::class)
        fun getAesDecryptionSteam(encryptedData: InputStream, key: ByteArray, iv: ByteArray): CipherInputStream {
            val secretKeySpec = SecretKeySpec(key, "AES")
            return try {
                val cipher =  Cipher.getInstance("AES/CBC/PKCS7Padding").apply {
                    init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
                }
                CipherInputStream(encryptedData, cipher)
            } catch (e: Exception) {
                when (e) {
                    is NoSuchAlgorithmException,
                    is NoSuchPaddingException,
                    is InvalidKeyException,
                    is InvalidAlgorithmParameterException,
                    is IllegalBlockSizeException,
                    is BadPaddingException -> throw EncryptionException(e)
                    else -> throw e
                }
            }
        }
    }

}
