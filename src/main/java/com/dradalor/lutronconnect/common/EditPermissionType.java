/*
 * Lists three edit permission levels: None, Tweak and Build.
 */
package com.dradalor.lutronconnect.common;

public enum EditPermissionType {
    None,
    Tweak,
    Build,
}
