/*
 * Holds the process-wide set of thermostat cloud services, one per service type, and switches the
 * shared Firebase connection on and off. The holder class builds the single instance lazily. Its
 * constructor creates five services, sets app credentials on three of them, and indexes each by
 * the type it reports. Callers pass a Context to start to go online, and call stop to drop every
 * service's update listener and go offline.
 */
package com.dradalor.thermostat;

import android.content.Context;

import com.firebase.client.Firebase;
import com.dradalor.thermostat.model.CarrierService;
import com.dradalor.thermostat.model.EcobeeService;
import com.dradalor.thermostat.model.HoneywellLyricService;
import com.dradalor.thermostat.model.HoneywellService;
import com.dradalor.thermostat.model.NestThermostatService;
import com.dradalor.thermostat.model.NetThermostatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetThermostatManager {

    public enum NetThermostatServiceType {
        Honeywell , Nest , Carrier, Ecobee, HoneywellLyric;

        /**
         * Case-sensitive lookup that returns null instead of throwing for an unknown name; for
         * example, Nest gives Nest and nest gives null. A null name still throws
         * NullPointerException from valueOf.
         */
        public static NetThermostatServiceType safeValueOf(String nameString) {
            try {
                return NetThermostatServiceType.valueOf(nameString);
            } catch (IllegalArgumentException ex) {
                return null;
            }
        }
    }

    /**
     * Keyed by what each service reports from getServiceType, so two services with the same type
     * would leave only the one added later.
     */
    private final Map<NetThermostatServiceType, NetThermostatService>
            mServiceByType = new HashMap<NetThermostatServiceType, NetThermostatService>();

    private boolean mStarted;

    /**
     * The holder class loads only on the first call here, so the manager and its services are
     * created then; JVM class initialization makes that creation happen exactly once, even across
     * threads.
     */
    public static NetThermostatManager getInstance() {
        return NetThermostatManagerSingletonHolder.instance;
    }

    private static class NetThermostatManagerSingletonHolder {
        private static final NetThermostatManager instance = new NetThermostatManager();
    }

    private NetThermostatManager() {
        List<NetThermostatService> netWorkServiceList = new ArrayList<>();
        // The app's client id, secret and OAuth callback at each cloud it signs in to
        netWorkServiceList.add(withAppCredentials(new HoneywellService(), ThermostatCloudConfiguration.getHoneywellAppId(),
                ThermostatCloudConfiguration.getHoneywellSecret(), ThermostatCloudConfiguration.getHoneywellCallbackUri()));
        netWorkServiceList.add(withAppCredentials(new NestThermostatService(), ThermostatCloudConfiguration.getNestAppId(),
                ThermostatCloudConfiguration.getNestSecret(), ThermostatCloudConfiguration.getNestCallbackUri()));
        netWorkServiceList.add(new CarrierService());
        netWorkServiceList.add(new EcobeeService());
        netWorkServiceList.add(withAppCredentials(new HoneywellLyricService(), ThermostatCloudConfiguration.getLyricAppId(),
                ThermostatCloudConfiguration.getLyricSecret(), ThermostatCloudConfiguration.getLyricCallbackUri()));

        for (NetThermostatService netThermostatService : netWorkServiceList) {
            mServiceByType.put(netThermostatService.getServiceType(),netThermostatService);
        }
    }

    private static NetThermostatService withAppCredentials(NetThermostatService service, String appId, String secret,
                                                           String callBackUri) {
        service.setAppID(appId);
        service.setSecret(secret);
        service.setCallBackUri(callBackUri);
        return service;
    }

    /**
     * setAndroidContext runs before goOnline so that Firebase has a context when it connects.
     */
    public void start(Context context) {
        Firebase.setAndroidContext(context);
        mStarted = true;
        Firebase.goOnline();
    }

    public void stop() {
        for (NetThermostatService service: mServiceByType.values()) {
            service.clearThermostatUpdateListener();
        }
        mStarted = false;
        Firebase.goOffline();
    }

    public List<NetThermostatService> getServices() {
        // Returns a fresh copy, so callers can change the list without touching the map; the order
        // follows HashMap iteration and is not fixed.
        return new ArrayList<>(mServiceByType.values());
    }

    public NetThermostatService getServiceByType(NetThermostatServiceType type) {
        return mServiceByType.get(type);
    }

    public boolean hasStarted() {
        return mStarted;
    }
}
