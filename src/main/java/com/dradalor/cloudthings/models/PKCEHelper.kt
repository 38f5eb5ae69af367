package com.dradalor.cloudthings.models

import android.util.Base64
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.text.Charsets

/**
 * 32 random bytes encode to a 43-character unpadded Base64 verifier.
 */
private const val VERIFIER_SIZE_BYTES = 32

/**
 * Each instance is a fresh pair for one login: its challenge goes with that login's authorization
 * request and its verifier with that login's token exchange.
 */
internal class PKCEHelper {
    val verifier: String
    val codeChallenge: String

    /**
     * The challenge is SHA-256 of the verifier's UTF-8 bytes, Base64url without padding or line
     * breaks, so it must stay derived from the verifier.
     */
    init {
        verifier = ByteArray(VERIFIER_SIZE_BYTES).let {
            val sr = SecureRandom()
            sr.nextBytes(it)
            Base64.encodeToString(it, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }
        codeChallenge = ByteArrayInputStream(verifier.toByteArray(Charsets.UTF_8))
            .readBytes()
            .let { byteArray ->
                val digest = MessageDigest.getInstance("SHA-256")
                digest.update(byteArray, 0, byteArray.size)
                Base64.encodeToString(
                    digest.digest(),
                    Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
                )
            }
    }
}
