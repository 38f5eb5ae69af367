/*
 * Sets up geofencing for the engine. The constructor builds a GeofenceContext from the engine, a
 * new GeofenceDataService, the AndroidGeofenceManager instance for the given Android Context and a
 * new GeofenceEngineService, and hands it to the base factory. createProvider casts the services
 * it receives to GeofenceContext and builds a GeofenceServiceController over them with a new
 * GeofenceServiceFactory.
 */
package com.draradex.locationengine.apklib.geofence;

import android.content.Context;

import com.draradex.locationengine.core.DelegatingEngineServices;
import com.draradex.locationengine.core.LocationEngine;
import com.draradex.locationengine.core.LocationEngineListener;
import com.draradex.locationengine.apklib.ClientProvider;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.ProviderFactory;
import com.draradex.locationengine.geofence.GeofenceContext;
import com.draradex.locationengine.geofence.GeofenceServiceFactory;
import com.draradex.locationengine.geofence.dataservice.GeofenceDataService;

public final class GeofenceControllerFactory extends ProviderFactory {

	public GeofenceControllerFactory(LocationEngine engine, Context context) {
		// createContext must be static because it runs while the super constructor's argument is
		// evaluated, before this instance exists.
		super(createContext(engine, context));
	}

	@Override
	public final ClientProvider createProvider(DelegatingEngineServices services, LocationEngineService engineService, LocationEngineListener service) {
		// Any services object that is not a GeofenceContext makes this cast throw
		// ClassCastException.
		GeofenceContext context = (GeofenceContext) services;
		return new GeofenceServiceController(context, new GeofenceServiceFactory(context), engineService, service);
	}

	private static GeofenceContext createContext(LocationEngine engine, Context context) {
		GeofenceContext.Builder builder = new GeofenceContext.Builder(engine);
		builder.dataService = new GeofenceDataService();
		builder.geofenceManager = AndroidGeofenceManager.getInstance(context);
		builder.engineService = new GeofenceEngineService();
		return builder.create();
	}
}
