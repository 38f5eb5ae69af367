/*
 * Singleton marking the absence of a priority. It equals only other NullPriority objects and sorts
 * below every non-null priority.
 */
package com.firebase.client.snapshot;

public class NullPriority implements NodePriority {

    /**
     * Built during class initialization while INSTANCE is still null, so the constructor check
     * passes once.
     */
    private static final NullPriority INSTANCE = new NullPriority();

    public static NullPriority getInstance() {
        return INSTANCE;
    }

    private NullPriority() {
        // Any later construction, for example by reflection, finds INSTANCE set and throws.
        if (INSTANCE != null) {
            throw new IllegalStateException("Instance already initialized!");
        }
    }

    public Object getValue() {
        return null;
    }

    public String getHash() {
        // Unlike the other priority types, there is no hash text here.
        return null;
    }

    public boolean isNull() {
        return true;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NullPriority;
    }

    public int compareTo(NodePriority other) {
        if (other.isNull()) {
            return 0;
        } else {
            return -1;
        }
    }
}
