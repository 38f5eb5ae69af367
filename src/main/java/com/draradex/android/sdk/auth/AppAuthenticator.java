package com.draradex.android.sdk.auth;

/**
 * App Authenticator
 */
public final class AppAuthenticator implements Authenticator {
}
