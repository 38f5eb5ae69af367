/*
 * Empty session of type NONE whose system and auth stores are the no-op implementations. Each
 * store is created once per session instance and the same one is returned on every call.
 */
package com.dradalor.lutronconnect.interfaces;

import com.dradalor.lutronconnect.common.enums.ApplicationModeEnum;

public class NoOpSession implements ISession {
    private ISystemStore mSystemStore = new NoOpSystemStore();
    private IAuthStore mAccountAuthStore = new NoOpAuthStore();

    @Override
    public ApplicationModeEnum getSessionType() {
        return ApplicationModeEnum.NONE;
    }

    @Override
    public ISystemStore getSystemStore() {
        return mSystemStore;
    }

    @Override
    public IAuthStore getAuthStore() {
        return mAccountAuthStore;
    }
}
