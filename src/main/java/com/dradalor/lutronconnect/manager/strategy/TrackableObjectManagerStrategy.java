/*
 * Contract for a store of tracked objects: load one system's trackables or all of them, register a
 * domain object through update, persist a trackable, and map it back to its domain object.
 */
package com.dradalor.lutronconnect.manager.strategy;

import com.dradalor.lutronconnect.common.tracking.model.ITrackable;
import com.dradalor.lutronconnect.common.tracking.model.ITrackableList;
import com.dradalor.lutronconnect.model.DradalorDomainObject;

import java.util.List;

public interface TrackableObjectManagerStrategy {

    void load(int defaultSystemId);

    List loadAll();

    void write(ITrackable trackableObject);

    ITrackableList getTrackables();

    ITrackable update(DradalorDomainObject object);

    DradalorDomainObject getObjectForTrackable(ITrackable object);

    String getRawHeader();
}
