/*
 * Wraps a child key and orders keys so that names that parse as integers come first in numeric
 * order, and all other names follow in String order. fromString() picks the integer form when
 * Utilities.tryParseInt accepts the text. Equality and hashing use only the text.
 */
package com.firebase.client.snapshot;

import com.firebase.client.utilities.Utilities;

/**
 * Representation for child names. Uses the int keys as well and provides
 * sorting.
 */
public class ChildName implements Comparable<ChildName> {

    private final String name;

    private ChildName(String name) {
        this.name = name;
    }

    public String asString() {
        return name;
    }

    /**
     * Overridden by the integer subclass; a plain name is never an int.
     */
    protected boolean isInt() {
        return false;
    }

    protected int intValue() {
        return 0;
    }

    public int compareTo(ChildName other) {
        if (isInt()) {
            if (other.isInt()) {
                int cmp = Utilities.compareInts(intValue(), other.intValue());
                if (cmp == 0) {
                    // Equal numbers from different text fall back to text length, so the shorter
                    // text sorts first.
                    return Utilities.compareInts(name.length(), other.name.length());
                } else {
                    return cmp;
                }
            } else {
                // integer keys are always "less than" string keys
                return -1;
            }
        } else if (other.isInt()) {
            return 1;
        } else {
            // Plain names use String.compareTo, which compares UTF-16 code units.
            return name.compareTo(other.name);
        }
    }

    @Override
    public String toString() {
        return "ChildName(\"" + name + "\")";
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChildName)) {
            return false;
        } else {
            ChildName other = (ChildName) o;
            // Only the text is compared, so the same text always gives equal names whichever
            // subclass built it.
            return name.equals(other.name);
        }
    }

    /**
     * Always use this factory instead of the constructor, so that numeric names get numeric
     * ordering.
     */
    public static ChildName fromString(String name) {
        Integer val = Utilities.tryParseInt(name);
        if (val != null) {
            return new IntegerChildName(name, val);
        } else {
            return new ChildName(name);
        }
    }

    private static class IntegerChildName extends ChildName {

        private final int intValue;

        IntegerChildName(String name, int intValue) {
            super(name);
            this.intValue = intValue;
        }

        @Override
        protected int intValue() {
            return intValue;
        }

        @Override
        public String toString() {
            return "IntegerChildName(\"" + super.name + "\")";
        }

        @Override
        protected boolean isInt() {
            return true;
        }
    }

}
