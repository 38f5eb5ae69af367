/*
 * Turns a geofence broadcast into a value object. fromIntent takes the Location stored under the
 * "location" extra, and fromLocation reads that Location's extras: "context" gives the transition
 * and "g_<index>" holds one geofence as pipe-separated, quoted fields. Parsing either fills every
 * field and returns the event, or returns null. Any exception along the way is logged and also
 * yields null. The setters are private, so instances are only built here and callers can only read
 * them.
 */
package com.draradex.android.sdk.location;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * DraraDex Geofence entry/exit event.
 */
public class DraradexGeofenceEvent implements Serializable {

    static final String TAG = DraradexGeofenceEvent.class.getSimpleName();

    private static final long serialVersionUID = -8324847736283931602L;

    boolean egress;

    String geofenceId;

    boolean ingress;

    double latitude;

    /**
     * Transient, so it is not serialized; an event restored from a serialized form returns null
     * from getLocation while its other fields survive.
     */
    transient Location location;

    double longitude;

    int radius;

    private DraradexGeofenceEvent() {
    }

    /**
     * Returns instance of {@link DraradexGeofenceEvent}
     * @param intent
     *            The received intent.
     * @return {@link DraradexGeofenceEvent}
     */
    @Nullable
    public static DraradexGeofenceEvent fromIntent(@NonNull Intent intent) {
        // Only index 0 is read, so an intent describing several geofences yields just the first;
        // DraradexGeofenceEventsReceiver reads the rest. A missing extra gives a null location and
        // thus a null result.
        Location location = intent.getParcelableExtra("location");
        DraradexGeofenceEvent draradexGeofenceEvent = fromLocation(location, 0);
        return draradexGeofenceEvent;
    }

    @Nullable
    static DraradexGeofenceEvent fromLocation(Location location, int index) {
        if(location != null) {
            try {
                // A null extras bundle or a missing "g_<index>" entry makes the following calls
                // throw NullPointerException, which the catch below turns into a null result.
                Bundle bundle = location.getExtras();
                String context = bundle.getString("context");
                String value = bundle.getString("g_" + index);
                String[] values = value.split("\\|");

                // Fewer than four pipe-separated tokens returns null; tokens past the fourth are
                // ignored.
                if((values != null?values.length:0) > 3) {
                    DraradexGeofenceEvent draradexGeofenceEvent = new DraradexGeofenceEvent();
                    // A context of "ingress" sets only ingress, "egress" sets only egress, and any
                    // other value leaves both false.
                    draradexGeofenceEvent.setIngress("ingress".equals(context));
                    draradexGeofenceEvent.setEgress("egress".equals(context));

                    String geofenceId = values[0];
                    int idxStart = geofenceId.lastIndexOf("\"");

                    if(idxStart!=-1) {
                        // The id token drops its first two characters and everything from its last
                        // double quote on; for example, a six-character token such as ["gf1" has
                        // its last quote at index 5, so substring(2, 5) gives gf1.
                        draradexGeofenceEvent.setGeofenceId(geofenceId.substring(2, idxStart));
                        String geofenceLatitude = values[1];
                        idxStart = geofenceLatitude.lastIndexOf("\"");

                        if(idxStart!=-1) {
                            // The numeric tokens drop only their first character and everything
                            // from the last quote: "12.5" has its last quote at index 5, so
                            // substring(1, 5) gives 12.5. A token with no quote returns null, and
                            // text that is not a number throws NumberFormatException and ends in
                            // the catch.
                            draradexGeofenceEvent.setLatitude(Double.valueOf(geofenceLatitude.substring(1, idxStart)));
                            String geofenceLongitude = values[2];
                            idxStart = geofenceLongitude.lastIndexOf("\"");

                            if(idxStart!=-1) {
                                draradexGeofenceEvent.setLongitude(Double.valueOf(geofenceLongitude.substring(1, idxStart)));
                                String radius = values[3];
                                idxStart = radius.lastIndexOf("\"");

                                if(idxStart!=-1) {
                                    // Radius must parse as an integer; a token such as "100.5"
                                    // throws, and the whole event is dropped.
                                    draradexGeofenceEvent.setRadius(Integer.valueOf(radius.substring(1, idxStart)));
                                    // The raw Location is attached only after all four fields
                                    // parsed, so a returned event always has every field set.
                                    draradexGeofenceEvent.setLocation(location);
                                    return draradexGeofenceEvent;
                                }
                            }
                        }
                    }
                }
            } catch(Exception exception) {
                // Errors are both printed to standard error and logged under TAG; the caller only
                // sees the null return.
                exception.printStackTrace();
                Log.e(TAG, null, exception);
            }
        }

        return null;
    }

    private void setEgress(boolean egress) {
        this.egress = egress;
    }

    private void setGeofenceId(String geofenceId) {
        this.geofenceId = geofenceId;
    }

    private void setIngress(boolean ingress) {
        this.ingress = ingress;
    }

    private void setLatitude(double geofenceLatitude) {
        latitude = geofenceLatitude;
    }

    private void setLocation(Location location) {
        this.location = location;
    }

    private void setLongitude(double geofenceLongitude) {
        longitude = geofenceLongitude;
    }

    private void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * Returns {@link DraradexGeofenceEvent} ID.
     * @return String representation of {@link DraradexGeofenceEvent} ID
     */
    @Nullable
    public String getGeofenceId() {
        return geofenceId;
    }

    /**
     * Returns latitude for {@link DraradexGeofenceEvent} center.
     * @return double representation of latitude for {@link DraradexGeofenceEvent} center
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Returns {@link Location} for action.
     * @return {@link Location} for action
     */
    @Nullable
    public Location getLocation() {
        return location;
    }

    /**
     * Returns longitude for {@link DraradexGeofenceEvent} center.
     * @return double representation of longitude for {@link DraradexGeofenceEvent} center
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns radius value in meters for {@link DraradexGeofenceEvent}.
     * @return integer representation of {@link DraradexGeofenceEvent} radius in meters
     */
    public int getRadius() {
        return radius;
    }

    public boolean isEgress() {
        return egress;
    }

    public boolean isIngress() {
        return ingress;
    }

    @NonNull
    @Override
    public String toString() {
        return "DraradexGeofenceEvent{" + "ingress="
               + ingress
               + ", egress="
               + egress
               + ", geofenceId='"
               + geofenceId
               + '\''
               + ", latitude="
               + latitude
               + ", longitude="
               + longitude
               + ", radius="
               + radius
               + ", location="
               + location
               + '}';
    }
}
