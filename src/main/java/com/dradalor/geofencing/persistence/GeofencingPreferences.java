/*
 * Stores two settings per geofence in one private SharedPreferences file: a flag to skip the first
 * event and a threshold on the elapsed-realtime clock. Every key is the geofence id with a fixed
 * suffix appended, so each id gets its own pair of entries in the shared file. The single instance
 * holds no state of its own. Each call reads or writes the file through the given Context, and the
 * setters use commit, which writes synchronously before returning.
 */
package com.dradalor.geofencing.persistence;

import android.content.Context;
import android.content.SharedPreferences;

public class GeofencingPreferences {
    private static final String GEOFENCE_SHARED_PREF = "geofence_shared_preference";
    private static final String IGNORE_FIRST_EVENT = "ignore_first_geofence_event_flag";
    private static final String TIME_TO_BEGIN_HANDLING_GEOFENCE_EVENTS =
            "time_to_begin_handling_geofence_events";

    /**
     * Created eagerly with the class, so getInstance never returns null and needs no locking.
     */
    private static final GeofencingPreferences INSTANCE = new GeofencingPreferences();

    private GeofencingPreferences() {
        /* No op */
    }

    public static GeofencingPreferences getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(GEOFENCE_SHARED_PREF, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    public void setIgnoreFirstEvent(Context context,
                                          String geofenceId,
                                          boolean shouldIgnoreNextEvent) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        // For id "home" the key is "homeignore_first_geofence_event_flag", with no separator
        // between the id and the suffix.
        editor.putBoolean(geofenceId + IGNORE_FIRST_EVENT, shouldIgnoreNextEvent);
        editor.commit();
    }

    public boolean shouldIgnoreFirstEvent(Context context, String geofenceId) {
        return getSharedPreferences(context).getBoolean(geofenceId + IGNORE_FIRST_EVENT, false);
    }

    public void setTimeToBeginHandlingGeofenceEvents(Context context,
                                                     String geofenceId,
                                                     long timeToIgnoreEvents) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor(context);
        editor.putLong(geofenceId + TIME_TO_BEGIN_HANDLING_GEOFENCE_EVENTS, timeToIgnoreEvents);
        editor.commit();
    }

    public long getTimeToBeginHandlingGeofenceEvents(Context context, String geofenceId) {
        // Returns 0 if never set, and the receiver treats 0 as no waiting period, since elapsed
        // realtime is never below 0.
        return getSharedPreferences(context)
                .getLong(geofenceId + TIME_TO_BEGIN_HANDLING_GEOFENCE_EVENTS, 0);
    }

}
