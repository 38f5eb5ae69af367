package com.draradex.android.sdk.auth;

/**
 * Authenticator of the application.
 */
public interface Authenticator {
}
