/*
 * Outcome of an account association attempt: success, already associated, or any other failure.
 */
package com.dradalor.lutronconnect.communication.enums;

public enum AccountAssociationError {
    NO_ERROR,
    ALREADY_ASSOCIATED,
    OTHER_ERROR
}
