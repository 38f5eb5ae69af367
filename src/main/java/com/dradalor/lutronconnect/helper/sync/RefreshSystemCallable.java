/*
 * Runs a refresh after a sync as a TimedCallable that returns no result. It verifies the system,
 * rebuilds the widget favorite cache for the held Context, then updates the widget if needed. A
 * missing-object error during the cache rebuild is only logged, so the widget update still runs.
 * Exceptions from system verification propagate out of call().
 */
package com.dradalor.lutronconnect.helper.sync;

import android.content.Context;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.WidgetFavoriteHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.manager.AppNotificationManager;
import com.dradalor.lutronconnect.manager.SystemVerificationManager;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

public class RefreshSystemCallable implements TimedCallable<Void> {

    private static final String LOGGER_TAG = RefreshSystemCallable.class.getSimpleName();

    private Context mContext;

    /**
     * Package-private, so only code in this package, such as XMLDownloadAndParseHelper's factory,
     * builds instances.
     */
    RefreshSystemCallable(Context context) {
        mContext = context;
    }

    @Override
    public void setParams(List params) {
        // nothing to do here
    }

    @Override
    public Void call() throws Exception {
        SystemVerificationManager.verifySystem();

        try {
            AppLog.d(LOGGER_TAG, "Rebuilding widget cache so that widget remains up to date!");
            WidgetFavoriteHelper.getInstance().rebuildFavoriteItemCache(mContext);
        } catch (ObjectNotFoundException e) {
            AppLog.e(LOGGER_TAG, "Exception while rebuilding widget cache", e);
        }

        AppNotificationManager.updateWidgetIfNeeded(mContext);
        return null;
    }

    @Override
    public int getTimeout() {
        return 0;
    }
}
