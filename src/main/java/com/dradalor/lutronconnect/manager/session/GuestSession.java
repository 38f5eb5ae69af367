/*
 * Describes guest mode: systems are filtered under the "user_id_guest" key and cached by
 * CachingSystemStore, and auth goes to a NoOpAuthStore.
 */
package com.dradalor.lutronconnect.manager.session;

import android.content.Context;

import com.dradalor.lutronconnect.common.enums.ApplicationModeEnum;
import com.dradalor.lutronconnect.common.persistence.CachingSystemStore;
import com.dradalor.lutronconnect.common.persistence.UserIDFilteringSystemStore;
import com.dradalor.lutronconnect.interfaces.IAuthStore;
import com.dradalor.lutronconnect.interfaces.ISession;
import com.dradalor.lutronconnect.interfaces.ISystemStore;
import com.dradalor.lutronconnect.interfaces.NoOpAuthStore;

public class GuestSession implements ISession {

    /**
     * Assigned only in the constructor and returned as-is by the getters, so one GuestSession
     * always hands out the same store instances.
     */
    private ISystemStore mSystemStore;
    private IAuthStore mAccountAuthStore;

    public GuestSession(Context context) {
        // The key string is distinct from "user_id_remote" and "user_id_remote_using_code", which
        // the other sessions use.
        mSystemStore = new CachingSystemStore(new UserIDFilteringSystemStore(context, "user_id_guest"));
        mAccountAuthStore = new NoOpAuthStore();
    }

    @Override
    public ApplicationModeEnum getSessionType () {
        return ApplicationModeEnum.GUEST;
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
