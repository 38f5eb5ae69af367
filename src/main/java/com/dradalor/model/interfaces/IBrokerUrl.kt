/*
 * Describes one broker endpoint: a scheme, a host name, an optional port and a protocol string.
 */
package com.dradalor.model.interfaces

import com.dradalor.model.enums.UrlSchemeEnum

interface IBrokerUrl {
    var port: Int?
    var applicationLayerProtocol: String
    var hostName: String
    var urlScheme: UrlSchemeEnum
}
