/*
 * Holds a client private key plus client and server certificates as PEM strings.
 */
package com.dradalor.model.interfaces

import java.security.PrivateKey

interface ITLSCredential {
    var clientKey: PrivateKey
    var clientCertPEM: String
    var serverCertPEM: String
}
