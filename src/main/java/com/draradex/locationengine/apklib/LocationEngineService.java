package com.draradex.locationengine.apklib;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.draradex.logging.ErrorLogger;
import com.draradex.locationengine.apklib.helper.NotificationUtils;
import com.draradex.locationengine.core.DelegatingEngineServices;
import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LocationEngine;
import com.draradex.locationengine.core.LocationEngineListener;
import com.draradex.locationengine.core.PropertyConfig;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * LocationEngine service entry point.<br/>
 * This service is responsible for initializing the <em>LocationEngine</em>
 * and manages the lifecycle of registered <em>ClientProvider</em> instances.
 *
 */
public class LocationEngineService extends Service
{
	/**
	 * Component and application hash code.
	 * @return Component and application hash code.
	 */
	private String describeInstance()
	{
		// Identifies this component and its application by their hash codes.
		return super.hashCode() + "|" + getApplication().hashCode();
	}

	/**
	 * Engine listener created when the service starts.
	 */
	LocationEngineListener engine;

	/**
	 * Binder interface for this Service.
	 */
	ServiceBinder binder = new ServiceBinder(this);

	/**
	 * <em>LocationManager</em> used to request passive <em>Location</em> updates for the heartbeat.
	 */
	LocationManager locationManager;

	/**
	 * Registered providers.
	 */
	public Map<Class<? extends ClientProvider>, ClientProvider> providers = new ConcurrentHashMap<Class<? extends ClientProvider>, ClientProvider>();

	/**
	 * Create the pending intent used to receive position updates delivered by the <em>LocationManager</em>.
	 * @param flags Pending intent flags.
	 * @return The pending intent.
	 */
	private PendingIntent createHeartbeatIntent(
		final int flags)
	{
		// use intent to deliver heartbeat broadcasts
		final Intent intent = new Intent("com.draradex.locationengine.apklib.locationEngine.intent.action.HEARTBEAT");

		// FLAG_INCLUDE_STOPPED_PACKAGES exists only from API 12.
		if (Build.VERSION.SDK_INT >= 12)
		{
			// deliver to stopped packages too
			intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}

		// create pending intent to be used when location heartbeat is restarted
		return PendingIntent.getBroadcast(this, 123797697, intent, flags);
	}

	/**
	 * Stop and dispose of registered providers.
	 */
	private void stopProviders()
	{
		// Copied to a local because onDestroy may set the field to null.
		final Map<Class<? extends ClientProvider>, ClientProvider> providers = this.providers;

		// registered providers?
		if (providers != null)
		{
			// Removing through the values view also removes the entry from the map.
			final Collection<ClientProvider> providerSet = providers.values();

			// synchronize access
			synchronized (providers)
			{
				// loop through providers
				for (final Iterator<ClientProvider> iterator = providerSet.iterator(); iterator.hasNext();)
				{
					final ClientProvider provider = iterator.next();

					// dispose provider
					provider.dispose();

					// remove provider
					iterator.remove();
				}
			}
		}
	}

	/**
	 * Shutdown the <em>LocationEngine</em> and its components.
	 */
	public final void shutdown()
	{
		// Local copies guard against onDestroy clearing the fields while this runs.
		final Map<Class<? extends ClientProvider>, ClientProvider> providers = this.providers;
		final LocationEngineListener engine = this.engine;

		// collections created?
		if (null != providers && null != engine)
		{
			// inform all clients that they should stop
			if (providers.size() > 0)
			{
				// Every provider receives the same map, marking this stop as a shutdown.
				final HashMap<String, Object> parameters = new HashMap<String, Object>(1);
	
				// indicate shutdown
				parameters.put("shutdown", "1");
	
				final Collection<ClientProvider> providerSet = providers.values();
	
				// synchronize access
				synchronized (providers)
				{
					// loop through providers
					for (final ClientProvider provider : providerSet)
					{
						// stop the provider
						provider.stop(parameters);
					}
				}
			}
	
			// release the engine
			engine.dispose();
	
			// dispose of disposeable providers
			stopProviders();
	
			// disable heartbeat receiver
			final ComponentName component = new ComponentName(LocationEngineService.this, LocationEngineServiceHeartbeatBroadcastReceiver.class);
			// The heartbeat receiver is disabled so passive location broadcasts stop restarting
			// the engine.
			final PackageManager pm = getPackageManager();
			final int flags = PackageManager.DONT_KILL_APP;
			pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, flags);
			// Leaves the foreground before stopping so the notification is removed.
			stopForeground(true);
			stopSelf();
		}
	}

	/**
	 * Returns the communication channel to the service.
	 * @param intent Intent used to bind to this service.
	 * @return The communication channel to the service.
	 */
	@Override
	public IBinder onBind(
		final Intent intent)
	{
		return binder;
	}

	/**
	 * Called by the system when the service is first created.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate()
	{
		// first creation?
		if (activeService == null)
		{
			// initialize service
			super.onCreate();

			// Marks this instance so a later onCreate skips initialization.
			activeService = this;

			// ensure application instance is available
			if (LocationEngineApplication.instance == null)
			{
				// The application is created by reflection when no host application set it; its
				// constructor sets the instance.
				try
				{
					final Class<?> applicationLoader = Class.forName("com.draradex.locationengine.apklib.DefaultLocationEngineApplication");
					// Needs the single-Context constructor that DefaultLocationEngineApplication
					// declares.
					final Constructor<?> constructor = applicationLoader.getDeclaredConstructor(new Class[] { Context.class });
					constructor.newInstance(new Object[] { getApplicationContext() });
				}
				catch (final ClassNotFoundException e)
				{
					Log.e("LocationEngineService", "Initialization error: cannot find com.draradex.locationengine.apklib.DefaultLocationEngineApplication");
				}
				catch (final Exception e)
				{
					Log.e("LocationEngineService", "Initialization error: cannot instantiate com.draradex.locationengine.apklib.DefaultLocationEngineApplication", e);
				}

				// still not available?
				if (LocationEngineApplication.instance == null)
				{
					Log.e("LocationEngineService", "Initialization error: com.draradex.locationengine.apklib.LocationEngineApplication not loaded");
				}
			}
		}

		// enter foreground
		if (Build.VERSION.SDK_INT >= 26)
		{
			// Same request code and notification id as the heartbeat service, so both share one
			// notification.
			final PendingIntent pi = PendingIntent.getService(this, 123797696, new Intent(this, LocationEngineService.class), PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = NotificationUtils.buildNotification(LocationEngineService.class.getSimpleName(), this, pi);
			if (null != notification)
				startForeground(1934339, notification);
		}
	}

	/**
	 * Called by the system to notify a Service that it is no longer used and is being removed.
	 */
	@Override
	public void onDestroy()
	{
		// Resources are released in order: binder, engine, then providers, then the location
		// heartbeat.
		super.onDestroy();

		// null references
		binder = null;

		// release engine
		if (engine != null)
		{
			engine.dispose();
			engine = null;
		}

		activeService = null;

		// release providers
		if (providers != null)
		{
			// dispose of providers
			stopProviders();

			// null collection
			providers = null;
		}

		// FLAG_NO_CREATE returns null unless a heartbeat intent already exists, so no new intent
		// is created just to cancel it.
		final PendingIntent pi = createHeartbeatIntent(PendingIntent.FLAG_NO_CREATE);

		// heartbeat active?
		if (null != pi)
		{
			final LocationManager lm = locationManager;

			if (null != lm)
			{
				// removeUpdates needs the location permission, so it is called only when the
				// permission is granted.
				final int permission = checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, android.os.Process.myPid(), android.os.Process.myUid());
	
				// granted?
				if (PackageManager.PERMISSION_GRANTED == permission)
				{
					// remove update listener
					try
					{
						lm.removeUpdates(pi);
					}
					// log any failure
					catch (final Exception e)
					{
						ErrorLogger.logError("LocationEngineService", e);
					}
				}
				else
				{
					Logger.getLogger("LocationEngineService");
				}
			}

			// The pending intent is cancelled even when removeUpdates could not run.
			pi.cancel();
		}

		locationManager = null;
	}

	/**
	 * Called by the system every time a client explicitly starts the service by calling Context.startService().
	 * @param intent Intent used to start the service.
	 * @param flags Additional data about the request.
	 * @param startId Unique ID for the request to start.
	 * @return How the current service instance will be treated by the system.
	 */
	@Override
	public int onStartCommand(
		final Intent intent,
		final int flags,
		final int startId)
	{
		// Nothing starts until the application, engine, services, providers and configuration all
		// exist.
		final LocationEngineApplication application = LocationEngineApplication.instance;

		final LocationEngine le = application != null ? application.engine : null;
		final List<ProviderFactory> services = application != null ? application.services : null;
		final Map<Class<? extends ClientProvider>, ClientProvider> providers = this.providers;
		final PropertyConfig<EngineServices> config = le != null? le.locationEngineProperties : null;

		// services instantiated?
		// collections constructed?
		// configuration setup?
		if (application != null && le != null &&
			services != null && providers != null &&
			config != null)
		{
			// engine initialized?
			if (engine == null)
			{
				// Engine setup runs only once per service instance; later starts only handle the
				// action.
				int serviceCount = 0;

				// service created?
				if (services != null && (serviceCount = services.size()) > 0)
				{
					// was the service restarted after the process was killed?
					// 1 unless an intent states the process was not killed
					final int processKilled = intent != null && !intent.getBooleanExtra("processKilled", false) ? 0 : 1;

					// store process killed
					le.locationEngineSimpleDataStore.setProperty("processKilled", String.valueOf(processKilled));

					// allocate the engine
					engine = new LocationEngineListener(le);

					// dispose of disposeable providers
					stopProviders();

					// register providers
					for (int i = 0; i < serviceCount; ++i)
					{
						// Providers are keyed by class, so a later provider of the same class
						// replaces an earlier one.
						final ProviderFactory factory = services.get(i);

						// create the provider
						final DelegatingEngineServices cse = factory.engineServices;
						// A factory without engine services gets no provider.
						final ClientProvider provider = cse != null ? factory.createProvider(cse, this, engine) : null;

						// provider created?
						if (provider != null)
						{
							// register provider by class instance
							providers.put(provider.getClass(), provider);
						}
					}
				}

				// location manager referenced?
				if (locationManager == null)
				{
					// acquire location manager
					locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				}

				// ensure location manager is referenced
				if (locationManager != null)
				{
					// Without the fine location permission the passive heartbeat can't be
					// requested, and the engine shuts down.
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
					{
						try
						{
							// enable location heartbeat listener receiver
							final ComponentName component = new ComponentName(this, LocationEngineServiceHeartbeatBroadcastReceiver.class);
							final PackageManager pm = getPackageManager();
							final int flags2 = PackageManager.DONT_KILL_APP;

							// The receiver is enabled before updates are requested so the first
							// broadcast is not lost.
							pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, flags2);
							final PendingIntent pi = createHeartbeatIntent(PendingIntent.FLAG_UPDATE_CURRENT);

							// request passive updates
							locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, pi);

							final Intent engineIntent = new Intent(this, LocationEngineHeartbeatService.class);

							engineIntent.setAction("heartbeat");
							// On API 26+ the heartbeat service must call startForeground soon
							// after this start.
							ContextCompat.startForegroundService(this, engineIntent);
						}
						// log and shut down on failure
						catch (final Exception e)
						{
							ErrorLogger.logError("LocationEngineService", e);

							// shutdown engine
							shutdown();
						}
					}
					else
					{
						Logger.getLogger("LocationEngineService");

						// shutdown engine
						shutdown();
					}
				}
			}

			// The action is read on every start, not only the first.
			final String action = intent != null? intent.getAction() : null;

			// heartbeat?
			if ("heartbeat".equals(action))
			{
				// ensure heartbeat for dependent services is running
				final Intent heartbeatIntent = new Intent(this, LocationEngineHeartbeatService.class);

				// send shutdown heartbeat
				heartbeatIntent.setAction("shutdown");
				// The heartbeat service then polls until both services are in the foreground
				// before it stops.
				ContextCompat.startForegroundService(this, heartbeatIntent);
			}
		}

		// restart if killed
		return Service.START_STICKY;
	}

	/**
	 * Instance set on first creation.
	 */
	LocationEngineService activeService;
}
