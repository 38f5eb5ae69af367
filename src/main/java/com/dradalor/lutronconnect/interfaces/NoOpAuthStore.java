/*
 * Auth store that holds nothing: the token read is always null and any stored token is discarded.
 */
package com.dradalor.lutronconnect.interfaces;

public class NoOpAuthStore implements IAuthStore {
    @Override
    public String getAccessToken() {
        return null;
    }

    @Override
    public void storeAccessToken(String accessToken) {
    }
}
