package com.dradalor.lutronconnect.common.tracking.model;

/**
 * Tagging type only, so load methods can return either list type.
 */
public interface ITrackableList {
    //Marker interface implemented by the trackable list types.
}
