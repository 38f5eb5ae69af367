/*
 * String priority that sorts above every other priority type. Two string priorities are compared
 * with String.compareTo.
 */
package com.firebase.client.snapshot;

public class StringPriority implements NodePriority {

    private final String value;

    public StringPriority(String value) {
        this.value = value;
    }

    public Object getValue() {
        return this.value;
    }

    public String getHash() {
        return "string:" + this.value;
    }

    @Override
    public int hashCode() {
        // A null value would throw here and in equals.
        return this.value.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof StringPriority)) {
            return false;
        } else {
            if (other == this) {
                return true;
            } else {
                return this.value.equals(((StringPriority) other).value);
            }
        }
    }

    public int compareTo(NodePriority other) {
        if (other instanceof StringPriority) {
            return this.value.compareTo(((StringPriority) other).value);
        } else {
            // Returns 1 for every non-string priority, including null ones.
            return 1;
        }
    }

    public boolean isNull() {
        return false;
    }
}
