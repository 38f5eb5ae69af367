/*
 * Abstract factory that keeps an engine-services object and declares createProvider, which
 * subclasses implement to build a ClientProvider from given services, a service and a listener.
 */
package com.draradex.locationengine.apklib;

import com.draradex.locationengine.core.ComponentHolder;
import com.draradex.locationengine.core.DelegatingEngineServices;
import com.draradex.locationengine.core.LocationEngineListener;
import com.draradex.locationengine.core.task.ComponentTask;

public abstract class ProviderFactory<T extends DelegatingEngineServices, V extends ClientProvider<T, ? extends ComponentHolder<T, ? extends ComponentTask<T>>>>
{
	T engineServices;

	public ProviderFactory(T engine)
	{
		this.engineServices = engine;
	}

	public abstract V createProvider(T engine, LocationEngineService service, LocationEngineListener locationManager);
}
