/*
 * Closed set of URL schemes: TLS, WSS, and an UNKNOWN value.
 */
package com.dradalor.model.enums

enum class UrlSchemeEnum {
    TLS,
    WSS,
    UNKNOWN;
}
