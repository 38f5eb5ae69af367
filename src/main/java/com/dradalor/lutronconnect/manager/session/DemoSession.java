/*
 * Describes demo mode, backed by a DemoSystemStore offering a fixed list of system ids behind a
 * CachingSystemStore, with no real authentication store.
 */
package com.dradalor.lutronconnect.manager.session;

import android.content.Context;

import com.dradalor.lutronconnect.common.enums.ApplicationModeEnum;
import com.dradalor.lutronconnect.common.persistence.CachingSystemStore;
import com.dradalor.lutronconnect.common.persistence.DemoSystemStore;
import com.dradalor.lutronconnect.interfaces.IAuthStore;
import com.dradalor.lutronconnect.interfaces.ISession;
import com.dradalor.lutronconnect.interfaces.ISystemStore;
import com.dradalor.lutronconnect.interfaces.NoOpAuthStore;

import java.util.Arrays;

public class DemoSession implements ISession {

    private ISystemStore mSystemStore;
    private IAuthStore mAccountAuthStore;

    /**
     * The ids are listed as 2 then 1, and DemoSystemStore receives them in that order.
     */
    public DemoSession(Context context) {
        // Demo system ids offered in demo mode
        mSystemStore = new CachingSystemStore(new DemoSystemStore(context, Arrays.asList(
                2, 1)));
        // NoOpAuthStore gives callers a non-null auth store in a mode that has no account.
        mAccountAuthStore = new NoOpAuthStore();
    }

    @Override
    public ApplicationModeEnum getSessionType () {
        return ApplicationModeEnum.DEMO;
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
