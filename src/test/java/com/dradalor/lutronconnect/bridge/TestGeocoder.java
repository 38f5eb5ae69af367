package com.dradalor.lutronconnect.bridge;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's geocoder for tests on the JVM. Robolectric's own answers only the listener form of an
 * address search, with one list whatever the name; the app searches with the blocking form. This one
 * finds the places the test gives it by the name searched, and nothing for any other name.
 * Registered with {@code @Config(shadows = ...)}.
 */
@Implements(Geocoder.class)
public class TestGeocoder {

    private static final Map<String, List<Address>> PLACES = new ConcurrentHashMap<>();

    /** A search for the name finds the address (after those added before for it). */
    public static void addPlace(String name, Address address) {
        // computeIfAbsent creates each name's list once, even when places are added concurrently.
        PLACES.computeIfAbsent(name, key -> Collections.synchronizedList(new ArrayList<>())).add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        // Copied so the caller gets its own list. An unknown name gives an empty list; with 3
        // places and maxResults 2, the first 2 are returned.
        final List<Address> found = new ArrayList<>(PLACES.getOrDefault(locationName, Collections.emptyList()));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Resetter
    public static void reset() {
        PLACES.clear();
    }
}
