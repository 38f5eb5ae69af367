/*
 * Kinds of authorization failure an AuthorizationException can report.
 */
package com.dradalor.cloudthings;

public enum AuthorizationErrorEnum {
    UnAuthorized,
    AuthorizedWithNoPairing,
    AuthorizedWithWrongApplication,
    AuthorizedWithAnotherBridge,
    UnknownError
}
