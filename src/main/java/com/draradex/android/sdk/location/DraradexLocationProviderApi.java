/*
 * Public entry point for geofence operations, kept as one process-wide instance that getInstance
 * replaces once the previous one is destroyed. Each public method checks its arguments, packs them
 * as tags on a Client and passes it to the inherited submit. submit either calls invoke at once or
 * queues the request until the location engine service is bound. invoke then routes the request by
 * type to the service's GeofenceServiceController. Monitoring callbacks wait in mCallbacks, keyed
 * by geofence id, until the matching request runs; onDestroy clears them.
 */
package com.draradex.android.sdk.location;

import android.content.BroadcastReceiver;
import android.content.Context;

import com.draradex.android.sdk.DraradexSdkRuntimeException;
import com.draradex.android.sdk.auth.AppAuthenticator;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.geofence.GeofenceServiceController;
import com.draradex.locationengine.apklib.model.Client;
import com.draradex.locationengine.apklib.model.Status;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provides the entry point to the DraraDex location API.
 */
public class DraradexLocationProviderApi extends DraradexLocationProviderApiSupport {
    /**
     * Request types passed through submit to invoke; they must stay distinct from the base class's
     * shutdown type.
     */
    static final int API_TYPE_ADD_GEOFENCE = 0;
    static final int API_TYPE_REMOVE_GEOFENCE = 1;
    static final int API_TYPE_REMOVE_GEOFENCES = 2;
    static final int API_TYPE_MONITORING_GEOFENCE = 3;

    static final String TAG = DraradexLocationProviderApi.class.getName();

    static DraradexLocationProviderApi sInstance;

    /**
     * Pending monitoring callbacks by geofence id; a second monitoringGeofence call with the same
     * id before the first runs replaces the callback. Set to null by onDestroy.
     */
    Map<String, DraradexMonitoringGeofenceCallback> mCallbacks = new ConcurrentHashMap<String, DraradexMonitoringGeofenceCallback>();

    private DraradexLocationProviderApi(Context context) {
        // AppAuthenticator is non-null here, so authenticate succeeds while the connectivity
        // manager is present; the base constructor starts and binds the service and may throw
        // DraradexSdkRuntimeException.
        super(context, new AppAuthenticator(), null);
    }

    /**
     * Gets an {@link DraradexLocationProviderApi} instance.
     *
     * @param context
     *            The context.
     * @return An instance of {@link DraradexLocationProviderApi}.
     */
    public static synchronized DraradexLocationProviderApi getInstance(Context context) {
        // mDestroyed becomes 1 only at the end of shutdown, so once destroy has run, the next call
        // builds a fresh instance, which starts and binds the service again.
        if((sInstance == null) || (sInstance.mDestroyed.get() == 1)) {
            sInstance = new DraradexLocationProviderApi(context);
        }

        return sInstance;
    }

    /**
     * Adds a geofence event.
     *
     * @param id
     *            The ID for this geofence event.
     * @param latitude
     *            The latitude for this geofence event.
     * @param longitude
     *            The longitude for this geofence event.
     * @param radius
     *            The radius for this geofence event, in meters.
     * @param receiverClass
     *            The broadcast receiver that gets the events.
     */
    public void addGeofence(String id, double latitude, double longitude, int radius, Class<? extends BroadcastReceiver> receiverClass) {
        // mContext becomes null once the service is shut down, so after that this method and the
        // other request methods except destroy return without doing anything instead of throwing.
        Context applicationContext = mContext;

        if(applicationContext != null) {
            if((id == null) || (id.trim().length() == 0)) {
                throw new DraradexSdkRuntimeException(500, "Missing parameter: id");
            }

            // Bounds are inclusive: latitude 90 and longitude -180 pass, while 90.1 fails.
            if((latitude < -90) || (latitude > 90)) {
                throw new DraradexSdkRuntimeException(500, "Invalid parameter: latitude");
            }

            if((longitude < -180) || (longitude > 180)) {
                throw new DraradexSdkRuntimeException(500, "Invalid parameter: longitude");
            }

            // The minimum radius is 50 meters inclusive; all validation failures here use code
            // 500.
            if(radius < 50) {
                throw new DraradexSdkRuntimeException(500, "radius cannot be less than 50m");
            }

            if(receiverClass == null) {
                throw new DraradexSdkRuntimeException(500, "Missing parameter: receiverClass");
            }

            if(!BroadcastReceiver.class.isAssignableFrom(receiverClass)) {
                throw new DraradexSdkRuntimeException(500, "receiverClass must be a broadcast receiver");
            }

            Client client = new Client();
            client.packageName = applicationContext.getPackageName();
            client.receiverClass = receiverClass.getName();
            client.putTag("geofenceId", id);
            client.putTag("geofenceLatitude", String.valueOf(latitude));
            client.putTag("geofenceLongitude", String.valueOf(longitude));
            client.putTag("geofenceRadius", String.valueOf(radius));
            // driven is true only for adds, so only adds go through authenticate, and an add is
            // dropped silently if authentication fails.
            submit(client, API_TYPE_ADD_GEOFENCE, true);
        }
    }

    /**
     * Shuts down the location engine service and destroys the {@link DraradexLocationProviderApi} object.
     */
    public void destroy() {
        // Not driven, so it skips authenticate; if the service is not bound yet, the shutdown is
        // queued and runs when the connection comes up, after any requests queued before it.
        submit(API_TYPE_SHUTDOWN_LOCATION_ENGINE_SERVICE, false);
    }

    @Override
    Status invoke(LocationEngineService locationEngineService, Client client, int type) {
        Status status = null;
        // The controller is looked up by its class in the service's providers map; a missing
        // controller or a cleared callback map leaves status null, which dispatch treats as
        // success.
        Map providers = locationEngineService.providers;
        GeofenceServiceController geofenceServiceController = (providers != null) ? (GeofenceServiceController)providers.get(GeofenceServiceController.class) : null;
        Map<String, DraradexMonitoringGeofenceCallback> callbacks = mCallbacks;

        if((geofenceServiceController != null) && (callbacks != null)) {
            if(type == API_TYPE_ADD_GEOFENCE) {
                status = geofenceServiceController.addGeofence(client);
            } else if(type == API_TYPE_REMOVE_GEOFENCE) {
                status = geofenceServiceController.removeGeofence(client);
            } else if(type == API_TYPE_REMOVE_GEOFENCES) {
                status = geofenceServiceController.removeAllGeofences(client);
            } else if(type == API_TYPE_MONITORING_GEOFENCE) {
                String id = client.getTag("geofenceId");
                Set<String> ids = callbacks.keySet();
                DraradexMonitoringGeofenceCallback draradexMonitoringGeofenceCallback = null;

                // Keys are unique, so at most one entry matches; it is removed so each registered
                // callback fires at most once. If an earlier run for the same id already took it,
                // the service is not queried and null is returned.
                synchronized(callbacks) {
                    for(Iterator<String> iterator = ids.iterator(); iterator.hasNext(); ) {
                        String geofenceId = iterator.next();

                        if(id.equals(geofenceId)) {
                            draradexMonitoringGeofenceCallback = callbacks.get(geofenceId);
                            iterator.remove();
                        }
                    }
                }

                if(draradexMonitoringGeofenceCallback != null) {
                    status = geofenceServiceController.checkGeofence(client);

                    // Only an HTTP 200 status calls back, with the payload unboxed as Boolean; any
                    // other code leaves the callback unanswered, and a 500 then surfaces as
                    // DraradexSdkRuntimeException from dispatch.
                    if(status.code == HttpURLConnection.HTTP_OK) {
                        draradexMonitoringGeofenceCallback.onMonitoringGeofenceCallback(id, (Boolean)status.payload);
                    }
                }
            }
        }

        return status;
    }

    /**
     * Queries whether a geofence is monitored and passes the result to the callback.
     *
     * @param id
     *            The ID for this geofence event.
     * @param callback
     *            The callback for this geofence event.
     */
    public void monitoringGeofence(String id, DraradexMonitoringGeofenceCallback callback) {
        Context applicationContext = mContext;
        Map<String, DraradexMonitoringGeofenceCallback> callbacks = mCallbacks;

        if((applicationContext != null) && (callbacks != null)) {
            if((id == null) || (id.trim().length() == 0)) {
                throw new DraradexSdkRuntimeException(500, "Missing parameter: id");
            }

            if(callback == null) {
                throw new DraradexSdkRuntimeException(500, "Missing parameter: callback");
            }

            // Registered before submit so invoke can find it, whether the request runs now or is
            // replayed after the service connects.
            callbacks.put(id, callback);

            Client client = new Client();
            client.packageName = applicationContext.getPackageName();
            client.putTag("geofenceId", id);
            // The result arrives only through the callback, on the thread that dispatches the
            // request: either this caller or the one delivering the service connection.
            submit(client, API_TYPE_MONITORING_GEOFENCE, false);
        }
    }

    @Override
    protected void onDestroy() {
        // Called from shutdownLocationEngineService; it drops pending callbacks without calling
        // them, then nulls the map so that invoke and monitoringGeofence do nothing afterwards.
        Map<String, DraradexMonitoringGeofenceCallback> callbacks = mCallbacks;

        if(callbacks != null) {
            Collection<DraradexMonitoringGeofenceCallback> monitoringGeofenceCallbacks = callbacks.values();

            synchronized(callbacks) {
                for(Iterator<DraradexMonitoringGeofenceCallback> iterator = monitoringGeofenceCallbacks.iterator(); iterator.hasNext(); ) {
                    iterator.remove();
                }
            }

            mCallbacks = null;
        }
    }

    /**
     * Removes a geofence event.
     *
     * @param id
     *            The ID for this geofence event.
     */
    public void removeGeofence(String id) {
        Context applicationContext = mContext;

        if(applicationContext != null) {
            if((id == null) || (id.trim().length() == 0)) {
                throw new DraradexSdkRuntimeException(500, "Missing parameter: id");
            }

            Client client = new Client();
            client.packageName = applicationContext.getPackageName();
            client.putTag("geofenceId", id);
            // Like removeGeofences, not driven, so it skips authenticate.
            submit(client, API_TYPE_REMOVE_GEOFENCE, false);
        }
    }

    /**
     * Removes all geofence events.
     */
    public void removeGeofences() {
        Context applicationContext = mContext;

        if(applicationContext != null) {
            Client client = new Client();
            client.packageName = applicationContext.getPackageName();
            submit(client, API_TYPE_REMOVE_GEOFENCES, false);
        }
    }
}
