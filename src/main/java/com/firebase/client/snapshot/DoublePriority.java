/*
 * Numeric priority that sorts above null priorities and below string priorities. Numbers compare
 * with each other through Double.compareTo.
 */
package com.firebase.client.snapshot;

import com.firebase.client.utilities.Utilities;

public class DoublePriority implements NodePriority {

    private final double value;

    public DoublePriority(Double value) {
        // Unboxed here, so a null argument throws NullPointerException.
        this.value = value.doubleValue();
    }

    public Object getValue() {
        return Double.valueOf(this.value);
    }

    public String getHash() {
        return "number:" + Utilities.doubleToHashString(this.value);
    }

    @Override
    public int hashCode() {
        return Double.valueOf(this.value).hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DoublePriority)) {
            return false;
        } else {
            if (other == this) {
                return true;
            } else {
                // Uses primitive ==, unlike compareTo, which goes through Double.compareTo.
                return this.value == ((DoublePriority) other).value;
            }
        }
    }

    public int compareTo(NodePriority other) {
        if (other.isNull()) {
            return 1;
        } else if (other instanceof StringPriority) {
            return -1;
        } else {
            // Any type other than null or string is cast to DoublePriority.
            return Double.valueOf(this.value).compareTo(Double.valueOf(((DoublePriority) other).value));
        }
    }

    public boolean isNull() {
        return false;
    }
}
