/*
 * Holds a map value as a priority. In compareTo it is equal to any other such priority and greater
 * than every other priority type.
 */
package com.firebase.client.snapshot;

import java.util.Map;

public class DeferredValuePriority implements NodePriority {

    private final Map<Object, Object> value;

    public DeferredValuePriority(Map<Object, Object> value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }

    public String getHash() {
        // The hash text relies on the map's toString.
        return "deferredValue:" + this.value;
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DeferredValuePriority)) {
            return false;
        } else {
            if (other == this) {
                return true;
            } else {
                return this.value.equals(((DeferredValuePriority) other).value);
            }
        }
    }

    public int compareTo(NodePriority other) {
        if (other instanceof DeferredValuePriority) {
            // Any two deferred priorities compare as equal even when equals() says they differ.
            return 0;
        } else {
            return 1;
        }
    }

    public boolean isNull() {
        return false;
    }
}
