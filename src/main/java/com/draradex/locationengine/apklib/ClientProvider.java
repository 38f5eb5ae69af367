/*
 * Keeps registered clients in memory, grouped by type, and ties whether they exist to the life of
 * one engine in a listener's pending-task queue. loadClients reads stored clients for the
 * configured types from the shared database, groups them, and calls startNow if any were found.
 * onStart, when clients exist and the engine has no component, registers this object as a callback
 * and enqueues and activates the engine. removeClient deletes a client and its tags, drops it from
 * the map and calls stopNow once no types remain. onStop deregisters, releases and dequeues the
 * engine. onRelease nulls every reference and empties the map, after which the other methods do
 * nothing.
 */
package com.draradex.locationengine.apklib;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.draradex.locationengine.core.ComponentHolder;
import com.draradex.locationengine.core.DelegatingEngineServices;
import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.LocationEngineListener;
import com.draradex.locationengine.core.LocationEngineListener.Callback2;
import com.draradex.locationengine.core.service.BaseService;
import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.core.task.ComponentTask;
import com.draradex.locationengine.apklib.helper.CursorUtils;
import com.draradex.locationengine.apklib.model.Client;
import com.draradex.locationengine.apklib.model.ClientKey;
import com.draradex.locationengine.util.CollectionUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ClientProvider<T extends DelegatingEngineServices, V extends ComponentHolder<T, ? extends ComponentTask<T>>> extends BaseService
	implements LocationEngineListener.Callback2
{
	public V engine;
	public LocationEngineService service;
	public LocationEngineListener locationManager;
	/**
	 * The outer map is concurrent but the inner maps are plain HashMaps; an inner map is removed
	 * once it empties, so an empty outer map means no clients at all.
	 */
	public Map<String, Map<ClientKey, Client>> clientsByType = new ConcurrentHashMap<String, Map<ClientKey, Client>>();
	String[] clientTypes;

	public ClientProvider(String threadName, T type, V engine, LocationEngineService service, LocationEngineListener locationManager,
		String[] clientTypes)
	{
		super(threadName, true);

		this.engine = engine;
		this.service = service;
		this.locationManager = locationManager;
		this.clientTypes = clientTypes;
		this.initialize(type);
	}

	protected void onUpdate(LocationFix p0)
	{
	}

	@Override
	public final void onResult(LocationEngineListener.Callback2 who, LocationFix params)
	{
		// The match is by identity, not equals, so results meant for other callbacks in the
		// listener's shared list are ignored.
		if (this == who) {
			onUpdate(params);
		}
	}

	@Override
	protected final void loadClients(EngineServices p0)
	{
		// load clients from db
		LocationEngineService service = this.service;
		// Fields are copied to locals and null-checked because onRelease sets them to null; a
		// released provider loads nothing.
		LocationDatabase db = null;
		if (service != null) {
			db = LocationDatabase.getInstance(service);
		}
		String[] clientTypes = this.clientTypes;
		Map<String, Map<ClientKey, Client>> clientsByType = this.clientsByType;
		if (service != null && db != null && clientTypes != null && clientsByType != null) {
			Map<ClientKey, Client> clientMap = db.getClients(clientTypes);
			// A null or empty result leaves the map untouched and skips startNow.
			if (clientMap != null && clientMap.size() > 0) {
				Iterator<ClientKey> cmIter = clientMap.keySet().iterator();
				while (cmIter.hasNext()) {
					ClientKey key = cmIter.next();
					Client client = clientMap.get(key);
					String type = client.type;

					// Groups by the client's type, for example keys (A, p1) and (A, p2) share one
					// inner map under A, while (B, p3) creates a second one.
					Map<ClientKey, Client> ctMap = clientsByType.get(type);
					if (ctMap == null) {
						ctMap = new HashMap<ClientKey, Client>();
						clientsByType.put(type, ctMap);
					}
					ctMap.put(key, client);
				}
				startNow();
			}
		}
	}

	public void enqueueEngine(LocationEngineListener locationManager, V engine)
	{
		// The queue is scanned and changed under its own lock, so the presence check and the add
		// happen as one step.
		Queue<ComponentHolder> tasks = locationManager.pendingTasks;
		if (tasks != null) {
			synchronized (tasks) {
				int index = 0;
				boolean pending = false;
				for (ComponentHolder e: tasks) {
					if (engine == e) {
						pending = true;
						break;
					}
					index++;
				}
				// If the engine is absent the loop ran to the end, so index equals the earlier
				// queue size: with two other tasks index is 2 and startNow is skipped, and only an
				// empty queue (index 0) starts the listener.
				if (!pending) {
					tasks.add(engine);
					if (index == 0) {
						locationManager.startNow();
					}
					// The onStart hook runs after the engine is queued and before activate; an
					// engine already in the queue gets neither call.
					onStart(locationManager, engine);
					(engine).activate();
				}
			}
		}
	}

	/**
	 * Called when the engine is enqueued, just before it is activated.
	 */
	protected void onStart(LocationEngineListener locationManager, ComponentHolder engine)
	{
	}

	@Override
	protected final void onStart(Map<String, String> p0)
	{
		V engine = this.engine;
		Map<String, Map<ClientKey, Client>> clientsByType = this.clientsByType;
		LocationEngineListener locationManager = this.locationManager;
		// Does nothing once the engine holds a component or no clients are loaded.
		if (engine != null && clientsByType != null && locationManager != null && !engine.hasComponent()
			&& clientsByType.size() > 0) {
			// register this provider's callback
			Queue<Callback2> callbacks = locationManager.callbacks;
			if (callbacks != null) {
				// The callback is registered under the callbacks queue's lock before the engine is
				// enqueued.
				synchronized (callbacks) {
					CollectionUtil.addIfAbsent(callbacks, this);
				}
			}
			enqueueEngine(locationManager, engine);
		}
	}

	public final void removeClient(ClientKey key)
	{
		LocationEngineService service = this.service;
		LocationDatabase db = null;
		if (service != null) {
			db = LocationDatabase.getInstance(service);
		}
		Map<String, Map<ClientKey, Client>> clientsByType = this.clientsByType;
		if (service != null && db != null && clientsByType != null) {
			String clientType;
			SQLiteDatabase database = db.database;
			if (database != null) {
				// Both deletes run in one transaction: setTransactionSuccessful is reached only
				// when both executed, so an exception rolls back both and skips the in-memory
				// update below.
				database.beginTransaction();
				SQLiteStatement s = null;
				try {
					clientType = key.type;
					String packageName = key.packageName;

					// remove client from DB
					s = database.compileStatement("delete from client where type = ? and package_name = ?");
					CursorUtils.bindString(s, 1, clientType);
					CursorUtils.bindString(s, 2, packageName);
					s.execute();
					s.close();

					// remove corresponding tags
					s = database.compileStatement("delete from tags where type = ? and package_name = ?");
					CursorUtils.bindString(s, 1, clientType);
					CursorUtils.bindString(s, 2, packageName);
					s.execute();
					database.setTransactionSuccessful();
				}
				finally {
					if (s != null) {
						s.close();
					}
					database.endTransaction();
				}
			}
			// The in-memory map is updated even when the database handle is null.
			clientType = key.type;
			Map<ClientKey, Client> ctMap = clientsByType.get(clientType);
			if (ctMap != null) {
				Client client = ctMap.remove(key);
				// Removing the sole client of the sole type empties both maps, so stopNow is
				// called.
				if (client != null && ctMap.isEmpty()) {
					clientsByType.remove(clientType);
				}
				if (clientsByType.isEmpty()) {
					stopNow();
				}
			}
		}
	}

	@Override
	protected final void onStop(Map<String, String> options)
	{
		V engine = this.engine;
		Map<String, Map<ClientKey, Client>> clientsByType = this.clientsByType;
		LocationEngineListener locationManager = this.locationManager;
		if (engine != null && clientsByType != null && locationManager != null) {

			// Null options count as shutdown "0", so the engine is released only when no clients
			// remain.
			String shutdown = options != null ? options.get("shutdown") : "0";

			// Acts only while the engine holds a component and either no clients are left or
			// shutdown is "1".
			if (engine.hasComponent() && (clientsByType.size() == 0 || "1".equals(shutdown))) {
				// deregister this provider's callback
				Queue<Callback2> callbacks = locationManager.callbacks;
				if (callbacks != null) {
					synchronized (callbacks) {
						CollectionUtil.removeByIdentity(callbacks, this);
					}
				}

				// release the engine
				Queue<ComponentHolder> tasks = locationManager.pendingTasks;
				if (tasks != null) {
					synchronized (tasks) {
						// remove engine from the queue
						boolean inqueue = false;
						Iterator<ComponentHolder> iter = tasks.iterator();
						while (iter.hasNext()) {
							ComponentHolder task = iter.next();
							// Matched by identity; the engine is released before it leaves the
							// queue.
							if (engine == task) {
								task.releaseComponent();
								iter.remove();
								inqueue = true;
								break;
							}
						}
						// The listener is stopped only if this removal emptied the queue, not if
						// the engine was never queued.
						if (inqueue && tasks.size() == 0) {
							locationManager.stopNow();
						}
					}
				}
				// Runs whenever the condition above held, whether or not the engine was found in
				// the queue.
				onEngineStopped();
			}
		}
	}

	protected void onEngineStopped()
	{
	}

	protected void onReleased()
	{
	}

	@Override
	protected final void onRelease()
	{
		this.engine = null;
		this.service = null;
		this.locationManager = null;
		this.clientTypes = null;

		Map<String, Map<ClientKey, Client>> clientsByType = this.clientsByType;
		if (clientsByType != null) {
			Collection<Map<ClientKey, Client>> collections = clientsByType.values();
			// Each inner map is cleared and then removed from the outer map under the outer map's
			// lock, before the field is nulled.
			synchronized (clientsByType) {
				Iterator<Map<ClientKey, Client>> iter = collections.iterator();
				while (iter.hasNext()) {
					iter.next().clear();
					iter.remove();
				}
			}
			this.clientsByType = null;
		}

		this.onReleased();
	}

	public final T getType()
	{
		V engine = this.engine;
		// Null after onRelease.
		return engine != null ? engine.context : null;
	}
}
