package com.draradex.locationengine.apklib;

import android.os.Binder;

/**
 * Binder giving bound clients access to the <em>LocationEngineService</em> instance.
 */
public final class ServiceBinder extends Binder
{
	/**
	 * Create a binding to the given service.
	 * @param service LocationEngine service to which a client application binds.
	 */
	public ServiceBinder(final LocationEngineService service)
	{
		// The binder holds the service, so clients can call into it directly while bound.
		this.service = service;
	}

	/**
	 * Reference to the LocationEngine service instance.
	 */
	public final LocationEngineService service;
}
