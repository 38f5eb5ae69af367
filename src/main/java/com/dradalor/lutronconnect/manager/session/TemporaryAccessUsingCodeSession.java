/*
 * Describes remote access granted by a code: systems under the "user_id_remote_using_code" key
 * pass through an AutoDefaultSystemStore and then a CachingSystemStore, with a NoOpAuthStore for
 * auth.
 */
package com.dradalor.lutronconnect.manager.session;

import android.content.Context;

import com.dradalor.lutronconnect.common.AutoDefaultSystemStore;
import com.dradalor.lutronconnect.common.enums.ApplicationModeEnum;
import com.dradalor.lutronconnect.common.persistence.CachingSystemStore;
import com.dradalor.lutronconnect.common.persistence.UserIDFilteringSystemStore;
import com.dradalor.lutronconnect.interfaces.IAuthStore;
import com.dradalor.lutronconnect.interfaces.ISession;
import com.dradalor.lutronconnect.interfaces.ISystemStore;
import com.dradalor.lutronconnect.interfaces.NoOpAuthStore;

public class TemporaryAccessUsingCodeSession implements ISession {

    private ISystemStore mSystemStore;
    private IAuthStore mAccountAuthStore;

    public TemporaryAccessUsingCodeSession(Context context) {
        // Layering is filtering innermost, AutoDefaultSystemStore in the middle and caching
        // outermost; only the outer CachingSystemStore is kept and returned by getSystemStore, and
        // this is the only one of these sessions that adds the middle layer.
        mSystemStore = new CachingSystemStore(
                new AutoDefaultSystemStore(
                    new UserIDFilteringSystemStore(context, "user_id_remote_using_code")));
        mAccountAuthStore = new NoOpAuthStore();
    }

    @Override
    public ApplicationModeEnum getSessionType () {
        return ApplicationModeEnum.REMOTE_WITH_CODE;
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
