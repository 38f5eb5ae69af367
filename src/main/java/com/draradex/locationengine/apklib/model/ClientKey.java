/*
 * Immutable key built from a type and a package name. Equality and hashing use its toString text,
 * so two keys match when both fields print the same; a null field prints as "null" and so matches
 * the string "null".
 */
package com.draradex.locationengine.apklib.model;

import java.io.Serializable;

/**
 * Identifies a client by its type and package name.
 */
public final class ClientKey implements Serializable {
    public final String type;
    public final String packageName;

    public ClientKey(String type, String packageName) {
        this.type = type;
        this.packageName = packageName;
    }

    public final boolean equals(Object obj) {
        return obj instanceof ClientKey && toString().equals(obj.toString());
    }

    public final int hashCode() {
        return this.toString().hashCode();
    }

    public final String toString() {
        return "ClientKey{type=" + type + ", packageName='" + packageName + '\'' + '}';
    }
}
