/*
 * Refreshes a thermostat service passed through setParams and records the outcome as an error
 * status in CloudHVACUser under the name of the service type. The status is reset to NORMAL before
 * each refresh, so a successful refresh clears any earlier error. A login failure or an I/O
 * failure sets a specific status and is rethrown to the caller. A service that is not logged in is
 * left untouched.
 */
package com.dradalor.lutronconnect.common.callable;

import android.content.Context;

import com.dradalor.lutronconnect.model.CloudHVACUser;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;
import com.dradalor.thermostat.model.NetThermostatException;
import com.dradalor.thermostat.model.NetThermostatService;

import java.io.IOException;
import java.util.List;

public class NetThermostatRefreshCallable implements TimedCallable<Void> {

    private final Context mContext;
    private NetThermostatService mNetThermostatService = null;

    public NetThermostatRefreshCallable(Context context) {
        mContext = context;
    }

    @Override
    public Void call() throws Exception {

        // Also reached when setParams got an empty list or a first element that is not a
        // NetThermostatService.
        if (mNetThermostatService == null) {
            throw new IllegalArgumentException("No parameter passed");
        }

        if (mNetThermostatService.isLoggedIn()) {
            refreshService(mNetThermostatService);
        }
        return null;
    }

    private void refreshService(NetThermostatService service) throws Exception {
        CloudHVACUser.ThermostatErrorStatusEnum pErrorStatus = CloudHVACUser.ThermostatErrorStatusEnum.NORMAL;
        try {
            CloudHVACUser.getInstance().setThermostatErrorStatusForService(mContext, service.getServiceType().name(), CloudHVACUser.ThermostatErrorStatusEnum.NORMAL);
            service.refresh();
        } catch (NetThermostatException e) {
            // A NetThermostatException stores INVALID_LOGIN and an IOException below stores
            // SERVER_TIMEOUT; in both cases the exception still reaches the caller.
            pErrorStatus = CloudHVACUser.ThermostatErrorStatusEnum.INVALID_LOGIN;
            CloudHVACUser.getInstance().setThermostatErrorStatusForService(mContext, service.getServiceType().name(), pErrorStatus);
            throw e;
        } catch (IOException e) {
            pErrorStatus = CloudHVACUser.ThermostatErrorStatusEnum.SERVER_TIMEOUT;
            CloudHVACUser.getInstance().setThermostatErrorStatusForService(mContext, service.getServiceType().name(), pErrorStatus);
            throw e;
        }


    }

    @Override
    public void setParams(List list) {

        if (!CommonUtils.isNullOrEmpty(list) && list.get(0) instanceof NetThermostatService) {
            mNetThermostatService = (NetThermostatService) list.get(0);
        }
    }

    @Override
    public int getTimeout() {
        return 30 * 1000;
    }
}
