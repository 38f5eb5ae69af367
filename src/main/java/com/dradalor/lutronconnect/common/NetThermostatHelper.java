package com.dradalor.lutronconnect.common;

import android.content.Context;

import com.dradalor.lutronconnect.common.callable.NetThermostatRefreshCallable;
import com.dradalor.taskframework.TaskComposer;
import com.dradalor.thermostat.NetThermostatManager;
import com.dradalor.thermostat.model.NetThermostat;
import com.dradalor.thermostat.model.NetThermostatService;

import java.util.Collections;

/**
 * Finds cloud thermostats and their services (Honeywell, Nest, ...) among those that
 * {@link NetThermostatManager} holds, and refreshes their data.
 */
public final class NetThermostatHelper {

    private NetThermostatHelper() {
        //prevent instantiation
    }

    /**
     * @return the service that holds the thermostat with this id, or null when no service has it
     * (as of the last refresh).
     */
    public static NetThermostatService getThermostatServiceForThermostat(final String thermostatId) {
        // The first service in the manager's order that has the id wins. An id held by two
        // services resolves to the earlier one.
        for (final NetThermostatService service : NetThermostatManager.getInstance().getServices()) {
            if (service.getThermostat(thermostatId) != null) {
                return service;
            }
        }
        return null;
    }

    /**
     * @return the thermostat with this id, as of the last refresh, or null.
     */
    public static NetThermostat getNetThermostatByID(final String thermostatId) {
        final NetThermostatService service = getThermostatServiceForThermostat(thermostatId);
        // Null for an id that no service holds.
        return service != null ? service.getThermostat(thermostatId) : null;
    }

    /**
     * Reads the data of every signed-in service again, in the background. The new data reaches the
     * screens through the services' update listeners; a failure is recorded as the service's error
     * status.
     */
    public static void refreshCloudThermostatData(final Context context) {
        for (final NetThermostatService service : NetThermostatManager.getInstance().getServices()) {
            // Services that are not signed in are skipped and keep their old data.
            if (service.isLoggedIn()) {
                // Each service gets its own callable and task, with only that service as its
                // parameter.
                final NetThermostatRefreshCallable refreshCallable = new NetThermostatRefreshCallable(context);
                refreshCallable.setParams(Collections.singletonList(service));
                new TaskComposer(refreshCallable).execute();
            }
        }
    }
}
