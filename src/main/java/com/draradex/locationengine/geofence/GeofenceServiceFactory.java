package com.draradex.locationengine.geofence;

import com.draradex.locationengine.core.ComponentHolder;
import com.draradex.locationengine.core.DelegatingEngineServices;
import com.draradex.locationengine.core.task.ComponentTask;
import com.draradex.locationengine.core.geofence.impl.GeofenceServiceImpl;

/**
 * Factory to create geofence components.
 *
 */
public final class GeofenceServiceFactory extends ComponentHolder {

    /**
     * Create the geofence service factory with the specified context.
     * @param pcontext context to use with the factory.
     */
    public GeofenceServiceFactory(GeofenceContext pcontext) {
        super(pcontext);
    }


    /**
     * Create the geofence service.
     * @param pcontext context to use when creating the component.
     * @return the geofence service component.
     */
    @Override
    public final ComponentTask createComponent(final DelegatingEngineServices pcontext) {
        // The holder must be built with a GeofenceContext; any other DelegatingEngineServices
        // throws ClassCastException.
        GeofenceContext context = (GeofenceContext)pcontext;

        return new GeofenceServiceImpl(context);
    }
}
