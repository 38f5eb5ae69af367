/*
 * Adapts IAuthStore to ApplicationPreferences, so the access token is read from and written to the
 * app's default shared preferences under a single key.
 */
package com.dradalor.lutronconnect.common.persistence;

import com.dradalor.lutronconnect.interfaces.IAuthStore;

public class ApplicationPreferencesAccountAuthStore implements IAuthStore {
    @Override
    public String getAccessToken() {
        return ApplicationPreferences.getAccessToken();
    }

    @Override
    public void storeAccessToken(String accessToken) {
        ApplicationPreferences.storeAccessToken(accessToken);
    }
}
