// A stand-in for the maker's analytics library, whose service cannot be had here. It keeps the
// library's contract (event attributes and profile attributes held as shared state, opt-out
// honoured) and writes every event and profile change to the app's log instead of sending it.
package com.dradalor.analyticslib;

import android.app.Activity;
import android.content.Intent;

import com.dradalor.logginglib.LutLog;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Static facade; the attributes added with addAttributeValues stay until
 * clearAllAttributeValues and go with every tagEventWithOptions.
 */
public final class DradalorAnalytics {

    private static final String TAG = "DradalorAnalytics";

    private static final Map<String, String> sAttributeValues = new LinkedHashMap<>();
    private static final Map<Integer, String> sCustomDimensions = new LinkedHashMap<>();
    private static final Map<String, Object> sProfileAttributes = new LinkedHashMap<>();
    private static boolean sOptedOut = false;

    private DradalorAnalytics() {
    }

    public static synchronized void setOptedOut(boolean optedOut) {
        sOptedOut = optedOut;
        LutLog.i(TAG, "opted out: " + optedOut);
    }

    public static synchronized void tagEvent(String eventName) {
        if (sOptedOut) {
            return;
        }
        LutLog.i(TAG, "event: " + eventName + dimensionsText());
    }

    /**
     * Tags the event with the attribute values added so far; they are kept for later events.
     */
    public static synchronized void tagEventWithOptions(String eventName) {
        if (sOptedOut) {
            return;
        }
        LutLog.i(TAG, "event: " + eventName + " " + sAttributeValues + dimensionsText());
    }

    public static synchronized void addAttributeValues(String name, String value) {
        sAttributeValues.put(name, value);
    }

    public static synchronized void clearAllAttributeValues() {
        sAttributeValues.clear();
    }

    public static synchronized void setCustomDimension(int index, String value) {
        sCustomDimensions.put(index, value);
    }

    public static synchronized void setProfileAttribute(String name, String value) {
        putProfileAttribute(name, value);
    }

    public static synchronized void setProfileAttribute(String name, long value) {
        putProfileAttribute(name, value);
    }

    /**
     * A missing or non-numeric attribute counts from zero.
     */
    public static synchronized void incrementProfileAttribute(String name, long increment) {
        Object current = sProfileAttributes.get(name);
        long value = current instanceof Long ? (Long) current : 0L;
        putProfileAttribute(name, value + increment);
    }

    public static synchronized void addProfileAttributesToSet(String name, String... values) {
        Set<String> set = profileSet(name);
        for (String value : values) {
            set.add(value);
        }
        putProfileAttribute(name, set);
    }

    public static synchronized void removeProfileAttributesToSet(String name, String... values) {
        Set<String> set = profileSet(name);
        for (String value : values) {
            set.remove(value);
        }
        putProfileAttribute(name, set);
    }

    /**
     * Hands an activity's new intent to the library, which would act on campaign or push data in
     * it; here it is only logged.
     */
    public static synchronized void onNewIntent(Activity activity, Intent intent) {
        if (sOptedOut || intent == null) {
            return;
        }
        LutLog.i(TAG, "new intent for " + activity.getClass().getSimpleName() + ": " + intent);
    }

    private static Set<String> profileSet(String name) {
        Object current = sProfileAttributes.get(name);
        Set<String> set = new LinkedHashSet<>();
        if (current instanceof Set) {
            for (Object value : (Set<?>) current) {
                set.add((String) value);
            }
        }
        return set;
    }

    private static void putProfileAttribute(String name, Object value) {
        if (sOptedOut) {
            return;
        }
        sProfileAttributes.put(name, value);
        LutLog.i(TAG, "profile: " + name + " = " + value);
    }

    private static String dimensionsText() {
        return sCustomDimensions.isEmpty() ? "" : " dimensions " + sCustomDimensions;
    }
}
