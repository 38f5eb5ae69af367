package com.draradex.locationengine.geofence;

import com.draradex.locationengine.core.DelegatingEngineServices;
import com.draradex.locationengine.core.LocationEngine;
import com.draradex.locationengine.geofence.dataservice.GeofenceDataService;
import com.draradex.locationengine.core.service.Callback2;
import com.draradex.locationengine.core.service.CallbackRegistry;
import com.draradex.locationengine.core.runner.DwellEvent;
import com.draradex.locationengine.core.runner.EgressEvent;
import com.draradex.locationengine.core.runner.IngressEvent;
import com.draradex.locationengine.core.runner.RunnerServiceDispatcher;

import java.util.Objects;

/**
 * Context for use with geofences. This context can be setup with callbacks for ingress, dwell and egress events.
 *
 */
public final class GeofenceContext extends DelegatingEngineServices {

    //
    // properties
    //

    /**
     * Geofence data service.
     */
    public final GeofenceDataService dataService;

    /**
     * Geofence manager
     */
    public final GeofenceManager geofenceManager;

    /**
     * Location engine geofence service.
     */
    public final GeofenceService engineService;


    //
    // constructor
    //

    /**
     * Create the geofence context from a builder
     * @param builder builder instance to create context from.
     */
    private GeofenceContext(Builder builder) {
        super(builder.getContext());

        // All three services are required; a missing one fails construction here, before any
        // callback is registered or service connected.
        Objects.requireNonNull(builder.dataService, "geofenceDataService");
        dataService = builder.dataService;
        Objects.requireNonNull(builder.geofenceManager, "geofenceManager");
        geofenceManager = builder.geofenceManager;
        Objects.requireNonNull(builder.engineService, "locationEngineGeofenceService");
        engineService = builder.engineService;

        // A null dispatcher throws only once a callback is set; with no callbacks it is never
        // dereferenced.
        RunnerServiceDispatcher runnerDispatcher = builder.getContext().runnerDispatcher;

        // Each callback is optional and is registered only when both the callback and its registry
        // exist; otherwise it is skipped without error.
        Callback2<IngressEvent> ingressCallback = builder.ingressCallback;
        if (ingressCallback != null) {
            CallbackRegistry ingressRegistry = runnerDispatcher.ingressRegistry;
            if (ingressRegistry != null) {
                ingressRegistry.register(ingressCallback);
            }
        }
        Callback2<DwellEvent> dwellCallback = builder.dwellCallback;
        if (dwellCallback != null) {
            CallbackRegistry dwellRegistry = runnerDispatcher.dwellRegistry;
            if (dwellRegistry != null) {
                dwellRegistry.register(dwellCallback);
            }
        }
        Callback2<EgressEvent> egressCallback = builder.egressCallback;
        if (egressCallback != null) {
            CallbackRegistry egressRegistry = runnerDispatcher.egressRegistry;
            if (egressRegistry != null) {
                egressRegistry.register(egressCallback);
            }
        }

        // connect services
        dataService.connect(this);
        // Data service connects first and engine service second; both run at the end so they
        // receive a context whose fields are already set.
        engineService.connect(this);
    }


    /**
     * Create the geofence context from a builder.
     * @param builder builder instance to create context from.
     * @param ignored not used.
     */
    public GeofenceContext(Builder builder, byte ignored) {
        // The byte parameter only gives this public overload a distinct signature; construction is
        // identical to the private constructor.
        this(builder);
    }


    //
    // inner classes
    //

    /**
     * Builder for creating the geofence context.
     */
    public static final class Builder {

        //
        // properties
        //

        final LocationEngine context;

        /**
         * Geofence data service.
         */
        public GeofenceDataService dataService;

        /**
         * Geofence manager
         */
        public GeofenceManager geofenceManager;

        /**
         * Location engine geofence service.
         */
        public GeofenceService engineService;

        /** Holder of callback **/
        Callback2<IngressEvent> ingressCallback;
        /**
         * Dwell and egress callbacks follow the same optional rule as ingress; only package code
         * can set them.
         */
        Callback2<DwellEvent> dwellCallback;
        Callback2<EgressEvent> egressCallback;

        //
        // constructor
        //

        /**
         * Create the builder from a context.
         */
        public Builder(LocationEngine pcontext) {
            context = pcontext;
        }


        //
        // methods
        //

        public final LocationEngine getContext() {
            LocationEngine result = context;
            // Fails here when the builder was given a null engine, so GeofenceContext never
            // reaches super with null.
            Objects.requireNonNull(result, "baseContext");
            return result;
        }


        /**
         * Create the geofence context from this builder.
         */
        public final GeofenceContext create() {
            return new GeofenceContext(this, (byte) 0);
        }

    }
}
