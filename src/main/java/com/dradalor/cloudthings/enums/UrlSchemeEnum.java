/*
 * Names URL schemes tls and wss, plus an unknown value.
 */
package com.dradalor.cloudthings.enums;

public enum UrlSchemeEnum {
    tls, wss, unknown
}
