/*
 * Renames a processor system, first in the cloud when a non-empty access token and a network
 * connection are both present, then locally through SystemManager. The local rename runs only if
 * the cloud call succeeded or was skipped, and the returned boolean says whether the rename was
 * applied.
 */
package com.dradalor.lutronconnect.multihome.callable;

import android.content.Context;
import android.text.TextUtils;

import com.dradalor.lutronconnect.cloud.DeviceLoginCommunicatorManager;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.List;

/**
 * Callable used to update the friendly name of a system in cloud and locally
 */
public class FriendlyNameCallable implements TimedCallable<Boolean> {

    private final Context mContext;

    private final String mAccessToken;

    private final ProcessorSystem mSystem;

    private final String mUpdatedName;

    public FriendlyNameCallable(final Context context, final String accessToken, final ProcessorSystem system, final String updatedName) {
        mContext = context;
        mAccessToken = accessToken;
        mSystem = system;
        mUpdatedName = updatedName;
    }

    @Override
    public Boolean call() throws Exception {

        // Defaults to true so that with no token or no network the rename is still applied
        // locally, and only a cloud refusal blocks it.
        boolean response = true;
        if (!TextUtils.isEmpty(mAccessToken) && GeneralHelper.isNetworkAvailable(mContext)) {

            response = DeviceLoginCommunicatorManager.getCommunicator()
                    .setSystemName(mAccessToken, mSystem.getMacAddress(), mUpdatedName);
        }

        // The in-memory system is renamed before it is handed to SystemManager, so
        // updateSystemName sees the new name.
        if(response) {
            // update system name in local.
            mSystem.setName(mUpdatedName);
            SystemManager.getInstance().updateSystemName(mSystem);
        }

        return response;
    }

    @Override
    public int getTimeout() {
        return 30000;
    }

    @Override
    public void setParams(final List paramsList) {

    }
}
