package com.draradex.locationengine.apklib;

import android.content.Context;

import com.draradex.locationengine.apklib.geofence.GeofenceControllerFactory;
import com.draradex.locationengine.core.LocationEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Default LocationEngine application configuration.<br/>
 * <br/>
 * The 'draradex.properties' file must reside in the default (/assets) directory.<br/>
 * 
 * By default only the GeofenceControllerFactory service is intialized.
 *
 */
public class DefaultLocationEngineApplication extends LocationEngineApplication
{
	/**
	 * Create a LocationEngine application with a default configuration.
	 * @param applicationContext Android application context.
	 */
	public DefaultLocationEngineApplication(
		final Context applicationContext)
	{
		// create the application from a builder configured with a default configuration
		super(applicationContext);
	}

	/**
	 * Create services.
	 * @param engine The LocationEngine with which the created services will be used.
	 * @param applicationContext Android application context.
	 * @return A list containing the created services.
	 */
	@Override
	protected final List<ProviderFactory> createServices(
		final LocationEngine engine,
		final Context applicationContext)
	{
		// create service list
		final List<ProviderFactory> services = new ArrayList<ProviderFactory>(1);

		// add services
		services.add(new GeofenceControllerFactory(engine, applicationContext));

		// return services
		return services;
	}

	/**
	 * Determines whether to enable the LocationEngine heartbeat.
	 * @return
	 * True to enable the LocationEngine heartbeat; otherwise, false.
	 */
	@Override
	protected final boolean isHeartbeatEnabled()
	{
		// The default configuration always keeps the heartbeat off, and the final modifier
		// prevents subclasses from enabling it.
		return false;
	}
}
