/*
 * Describes the signed-in remote mode: systems come from a UserIDFilteringSystemStore keyed
 * "user_id_remote" behind a CachingSystemStore, and authentication uses
 * ApplicationPreferencesAccountAuthStore.
 */
package com.dradalor.lutronconnect.manager.session;

import android.content.Context;

import com.dradalor.lutronconnect.common.enums.ApplicationModeEnum;
import com.dradalor.lutronconnect.common.persistence.ApplicationPreferencesAccountAuthStore;
import com.dradalor.lutronconnect.common.persistence.CachingSystemStore;
import com.dradalor.lutronconnect.common.persistence.UserIDFilteringSystemStore;
import com.dradalor.lutronconnect.interfaces.IAuthStore;
import com.dradalor.lutronconnect.interfaces.ISession;
import com.dradalor.lutronconnect.interfaces.ISystemStore;

public class AccountSession implements ISession {

    /**
     * Both stores are created once in the constructor, and the same instances are returned on
     * every call, so callers share their state for the life of the session.
     */
    private ISystemStore mSystemStore;
    private IAuthStore mAccountAuthStore;

    public AccountSession(Context context) {
        mSystemStore = new CachingSystemStore(
                new UserIDFilteringSystemStore(context, "user_id_remote"));
        mAccountAuthStore = new ApplicationPreferencesAccountAuthStore();
    }

    @Override
    public ApplicationModeEnum getSessionType () {
        return ApplicationModeEnum.REMOTE_WITH_ACCOUNT;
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
