/*
 * Reads and stores one access token string for a session.
 */
package com.dradalor.lutronconnect.interfaces;

public interface IAuthStore {
    String getAccessToken();
    void storeAccessToken(String accessToken);
}
