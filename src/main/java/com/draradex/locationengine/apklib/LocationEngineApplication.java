package com.draradex.locationengine.apklib;

import android.content.Context;

import com.draradex.locationengine.apklib.sensor.SensorConfig;
import com.draradex.locationengine.apklib.sensor.SensorDataStore;
import com.draradex.locationengine.apklib.sensor.SensorTracker;
import com.draradex.locationengine.apklib.store.CacheStore;
import com.draradex.locationengine.apklib.store.ClockSource;
import com.draradex.locationengine.apklib.store.ConfigStore;
import com.draradex.locationengine.apklib.store.DeviceInfoStore;
import com.draradex.locationengine.apklib.store.JobStore;
import com.draradex.locationengine.apklib.store.LocationFilter;
import com.draradex.locationengine.apklib.store.SensorStore;
import com.draradex.locationengine.apklib.store.SessionStore;
import com.draradex.locationengine.apklib.store.StateStore;
import com.draradex.locationengine.apklib.store.TelemetryStore;
import com.draradex.locationengine.core.LocationEngine;
import com.draradex.locationengine.dataservice.ErrorDataService;

import java.util.List;

/**
 * LocationEngine application configuration.
 *
 */
public abstract class LocationEngineApplication
{
	/**
	 * LocationEngine instance for the default LocationEngineService instance.
	 */
	public final LocationEngine engine;
	
	/**
	 * Registered services for the default LocationEngineService instance.
	 */
	final List<ProviderFactory> services;
	
	/**
	 * Application initialization instance.
	 */
	public static LocationEngineApplication instance;
	
	/**
	 * Create a LocationEngine application with a given configuration.
	 * @param applicationContext Android application context.
	 */
	protected LocationEngineApplication(final Context applicationContext)
	{
		// Uses the application context, so the stores never keep an Activity alive.
		final Context context = applicationContext.getApplicationContext();
		
		// create builder
		final LocationEngine.LocationEngineBuilder builder = new LocationEngine.LocationEngineBuilder();
		
		// isHeartbeatEnabled is called from this constructor, before any subclass fields are set,
		// so overrides must not depend on them.
		builder.enabled = isHeartbeatEnabled();
		// Each builder slot is filled by a store or tracker bound to the application context.
		builder.batteryDataService = new ConfigStore(context);
		builder.errorDataService = new ErrorDataService<>();
		builder.locationDataService = new DeviceInfoStore(context);
		builder.locationEngineProperties = new AssetConfig(context);
		builder.locationEngineSimpleDataStore = new PreferencesStore(context);
		builder.locationGroundTruthDataService = new CacheStore(context);
		builder.networkLocationDataService = new SensorStore(context);
		builder.passiveLocationDataService = new LocationFilter(context);
		builder.proximityDataService = new SessionStore(context);
		builder.networkLocationRunnerServiceFactory = new SensorTracker(context);
		builder.runnerServiceFactory = new SensorDataStore(context);
		builder.scheduledRunnerServiceFactory = new SensorConfig(context);
		builder.sensorDataService = new JobStore(context);
		builder.significantMotionDataService = new ClockSource(context);
		builder.wakeLockDataService = new TelemetryStore(context);
		builder.wifiScanDataService = new StateStore(context);
		
		// create the engine
		engine = new LocationEngine(builder, (byte) 0);
		
		// create the services
		services = createServices(engine, context);
		
		// create database
		LocationDatabase.getInstance(context);
		
		// set singleton
		LocationEngineApplication.instance = this;
	}
		
	/**
	 * Create services.
	 * @param engine The LocationEngine with which the created services will be used.
	 * @param applicationContext Android application context.
	 * @return A list containing the created services.
	 */
	protected abstract List<ProviderFactory> createServices(final LocationEngine engine,				   
															final Context applicationContext);
	
	/**
	 * Determines whether to enable the LocationEngine heartbeat.
	 * @return 
	 * True to enable the LocationEngine heartbeat; otherwise, false.
	 */
	protected boolean isHeartbeatEnabled()
	{
		// The heartbeat is off unless a subclass returns true.
		return false;
	}
}
