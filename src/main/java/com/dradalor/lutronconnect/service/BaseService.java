/*
 * Base for the app's services: it initializes AppLog before calling the subclass's
 * onServiceCreated hook, and onCreate is final so subclasses cannot skip this.
 */
package com.dradalor.lutronconnect.service;

import android.app.Service;

import com.dradalor.lutronconnect.common.AppLog;

public abstract class BaseService extends Service {

    @Override
    public final void onCreate() {
        super.onCreate();
        if (!AppLog.isInitialized()) {
            AppLog.init(getApplicationContext());
        }
        onServiceCreated();
    }

    public abstract void onServiceCreated();
}
