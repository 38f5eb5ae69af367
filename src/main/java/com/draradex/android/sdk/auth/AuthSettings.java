package com.draradex.android.sdk.auth;

/**
 * App Authentication Settings
 */
public final class AuthSettings {
}
