/*
 * Accepts geofence requests from client apps, validates them on the spot and returns a Status,
 * then queues the work through postAction so that handleAction performs it. For an add,
 * handleAction stores or updates a Geofence2 in the GeofenceManager, saves the client row and tags
 * in LocationDatabase, and records the client in clientsByType, starting the engine for the first
 * client. onUpdate groups the breaches of each fix by package and broadcasts them to each
 * package's registered receiver as extras on a Location. The controller joins the
 * GeofenceManager's listeners when it is built and the data service's shared listener queue in
 * onStart. onReleased leaves both and nulls the fields, so most methods copy a field into a local
 * and check it for null first.
 */
package com.draradex.locationengine.apklib.geofence;

import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.os.Bundle;

import com.draradex.locationengine.core.ComponentHolder;
import com.draradex.locationengine.core.LocationEngineListener;
import com.draradex.locationengine.core.PropertyStore;
import com.draradex.locationengine.core.service.BaseService.GeofenceCallbacks;
import com.draradex.locationengine.geofence.GeofenceContext;
import com.draradex.locationengine.geofence.GeofenceManager;
import com.draradex.locationengine.geofence.GeofenceServiceFactory;
import com.draradex.locationengine.geofence.dataservice.GeofenceDataService;
import com.draradex.locationengine.core.geofence.model.ClusterEvent;
import com.draradex.locationengine.core.geofence.model.ClusterKey;
import com.draradex.locationengine.core.geofence.model.Geofence2;
import com.draradex.locationengine.core.geofence.model.GeofenceBreach;
import com.draradex.locationengine.core.geofence.util.GeofenceKeyParser;
import com.draradex.locationengine.core.geofence.util.GeofenceKeyWriter;
import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.util.CollectionUtil;
import com.draradex.locationengine.apklib.ClientProvider;
import com.draradex.locationengine.apklib.LocationDatabase;
import com.draradex.locationengine.apklib.LocationEngineService;
import com.draradex.locationengine.apklib.helper.CursorUtils;
import com.draradex.locationengine.apklib.helper.NotificationUtils;
import com.draradex.locationengine.apklib.model.Client;
import com.draradex.locationengine.apklib.model.ClientKey;
import com.draradex.locationengine.apklib.model.Status;
import com.draradex.logging.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class GeofenceServiceController extends ClientProvider implements GeofenceManager.GeofenceListener, GeofenceCallbacks {

	/**
	 * Geofence registry taken from the context; null after onReleased.
	 */
	GeofenceManager store;
	/**
	 * Data service whose listeners queue this controller joins in onStart; null after onReleased.
	 */
	GeofenceDataService manager;

	public GeofenceServiceController(GeofenceContext context, GeofenceServiceFactory factory, LocationEngineService engineService, LocationEngineListener service) {

		super("LocationEngineGeofenceServiceController", context, factory, engineService, service, new String[]{"Geofence"});

		this.store = context.geofenceManager;
		this.manager = context.dataService;

		// From this point GeofenceManager callbacks such as onGeofenceRemoved can reach the
		// controller until onReleased removes it.
		this.store.addListener(this);
	}

	/**
	 * The first check that fails returns 500 with its message. On success the method returns 200
	 * only after queuing ADD, so 200 means the request was accepted, not that the geofence is
	 * already stored.
	 */
	public final Status addGeofence(Client client) {

		final GeofenceManager store = this.store;

		final Status status = new Status();

		if (store != null) {

			try {

				// A null client, or an id that is empty or only whitespace, fails here, so the
				// later null-client branches never decide the outcome.
				final String id = client != null ? client.getTag("geofenceId") : null;

				if (id == null || id.trim().length() == 0) {
					status.code = 500;
					status.message = "Missing parameter: id";
					return status;
				}

				// The default of -91 lies outside the valid range, so a missing latitude is
				// reported as invalid: -91 < -90 gives "Invalid parameter: latitude".
				final double latitude = client != null ? client.getDouble("geofenceLatitude", -91.0) : -91.0;
				if (latitude < -90.0 || latitude > 90.0) {
					status.code = 500;
					status.message = "Invalid parameter: latitude";
					return status;
				}

				// Same as for latitude: the default -181 fails the test -181 < -180.
				final double longitude = client != null ? client.getDouble("geofenceLongitude", -181.0) : -181.0;
				if (longitude < -180.0 || longitude > 180.0) {
					status.code = 500;
					status.message = "Invalid parameter: longitude";
					return status;
				}

				final int radius = client != null ? client.getInt("geofenceRadius") : 0;
				// The radius is in metres and the minimum is inclusive: 49 is rejected and 50 is
				// accepted.
				if (radius < 50) {
					status.code = 500;
					status.message = "radius cannot be less than 50m";
					return status;
				}

				final String packageName = client != null ? client.packageName : null;
				if (packageName == null) {
					status.code = 500;
					status.message = "Missing parameter: packageName";
					return status;
				}

				final String receiverClass = client != null ? client.receiverClass : null;
				if (receiverClass == null) {
					status.code = 500;
					status.message = "Missing parameter: receiverClass";
					return status;
				}

				status.code = 200;

				// The values checked here are read again, and removed from the client's tags, when
				// handleAction runs ADD.
				super.postAction(ADD, client);

			} catch (Exception e) {
				// Any exception becomes a 500 whose message is the exception's message, which may
				// be null.
				status.code = 500;
				status.message = e.getMessage();
				e.printStackTrace();
				ErrorLogger.logError("LocationEngineGeofenceServiceController", e);
			}

		} else {
			status.code = 500;
			status.message = "geofencer not running";
		}

		return status;
	}

	/**
	 * Unlike add and remove, this answers directly from the store without queuing. The payload is
	 * true when a geofence exists under ClusterKey(id, packageName).
	 */
	public final Status checkGeofence(Client client) {

		final GeofenceManager store = this.store;

		final Status status = new Status();

		if (store != null) {

			try {

				final String id = client != null ? client.getTag("geofenceId") : null;

				if (id == null || id.trim().length() == 0) {
					status.code = 500;
					status.message = "Missing parameter: id";
					return status;
				}

				final String packageName = client != null ? client.packageName : null;
				if (packageName == null) {
					status.code = 500;
					status.message = "Missing parameter: packageName";
					return status;
				}

				status.code = 200;
				status.payload = store.getGeofence(new ClusterKey(id, packageName)) != null;

			} catch (Exception e) {
				status.code = 500;
				status.message = e.getMessage();
				e.printStackTrace();
				ErrorLogger.logError("LocationEngineGeofenceServiceController", e);
			}

		} else {
			status.code = 500;
			status.message = "geofencer not running";
		}

		return status;
	}

	/**
	 * Needs the same id and packageName as checkGeofence and queues REMOVE. The geofence itself is
	 * deleted later in handleAction.
	 */
	public final Status removeGeofence(Client client) {

		final GeofenceManager store = this.store;

		final Status status = new Status();

		if (store != null) {

			try {

				final String id = client != null ? client.getTag("geofenceId") : null;

				if (id == null || id.trim().length() == 0) {
					status.code = 500;
					status.message = "Missing parameter: id";
					return status;
				}

				final String packageName = client != null ? client.packageName : null;
				if (packageName == null) {
					status.code = 500;
					status.message = "Missing parameter: packageName";
					return status;
				}

				status.code = 200;

				super.postAction(REMOVE, client);

			} catch (Exception e) {
				status.code = 500;
				status.message = e.getMessage();
				e.printStackTrace();
				ErrorLogger.logError("LocationEngineGeofenceServiceController", e);
			}

		} else {
			status.code = 500;
			status.message = "geofencer not running";
		}

		return status;
	}

	/**
	 * Only packageName is required, because every geofence tagged with that package is removed
	 * when REMOVE_ALL is handled.
	 */
	public final Status removeAllGeofences(Client client) {

		final GeofenceManager store = this.store;

		final Status status = new Status();

		if (store != null) {

			try {

				final String packageName = client != null ? client.packageName : null;
				if (packageName == null) {
					status.code = 500;
					status.message = "Missing parameter: packageName";
					return status;
				}

				status.code = 200;

				super.postAction(REMOVE_ALL, client);

			} catch (Exception e) {
				status.code = 500;
				status.message = e.getMessage();
				e.printStackTrace();
				ErrorLogger.logError("LocationEngineGeofenceServiceController", e);
			}

		} else {
			status.code = 500;
			status.message = "geofencer not running";
		}

		return status;
	}

	/**
	 * Saved ingress keys are passed on only after a process kill. Otherwise the data service
	 * starts with a null map. If the context, the property store or the data service is missing,
	 * nothing is registered or started.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected final void onStart(LocationEngineListener service, ComponentHolder componentHolder) {

		final GeofenceContext context = (GeofenceContext) super.getType();

		final PropertyStore store = context != null ? context.engine.locationEngineSimpleDataStore : null;
		final GeofenceDataService manager = this.manager;

		if (context == null || store == null || manager == null) {
			return;
		}

		HashMap<String, Object> obj;
		String ingressGeofenceKeysStr = store.getProperty("ingressGeofenceKeys");
		// Both conditions are needed: for example, saved keys with "processKilled" set to "0"
		// still give obj = null.
		if (ingressGeofenceKeysStr != null && "1".equals(store.getProperty("processKilled"))) {
			List<ClusterKey> ingressGeofenceKeys = GeofenceKeyParser.parse(ingressGeofenceKeysStr);
			// If the saved string cannot be parsed, parse returns null and the service starts as
			// if no keys had been saved.
			if (ingressGeofenceKeys != null) {
				obj = new HashMap<String, Object>();
				obj.put("ingressGeofenceKeys", ingressGeofenceKeys);
			} else {
				obj = null;
			}
		} else {
			obj = null;
		}

		final Queue c = manager.listeners;
		if (c != null) {
			// The listeners queue is shared with the data service, so it is locked on itself, as
			// onReleased does when it removes this controller.
			synchronized (c) {
				CollectionUtil.addIfAbsent(c, this);
			}
		}

		manager.start(obj);
	}

	/**
	 * After this runs, add, check, remove and remove-all return "geofencer not running", and
	 * queued ADD or REMOVE actions do nothing because store is null.
	 */
	@Override
	protected final void onReleased() {

		final GeofenceManager store = this.store;
		if (store != null) {
			store.removeListener(this);
			this.store = null;
		}

		final GeofenceDataService manager = this.manager;
		if (manager != null) {
			// Takes this controller out of the shared listener queue during release.
			final Queue c = manager.listeners;
			if (c != null) {
				synchronized (c) {
					c.remove(this);
				}
			}
			this.manager = null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected final void onEngineStopped() {

		final GeofenceDataService manager = this.manager;
		if (manager != null) {
			// The cast gives the null argument the Map type that stop takes.
			manager.stop((Map) null);
		}
	}

	/**
	 * Only a true value does anything, and only while the data service, listener and factory are
	 * all present; false is ignored here.
	 */
	@Override
	public final void setEnabled(boolean value) {

		final GeofenceDataService manager = this.manager;
		final LocationEngineListener listener = super.locationManager;
		final GeofenceServiceFactory factory = (GeofenceServiceFactory) super.engine;

		if (manager != null && listener != null && factory != null && value) {

			manager.attach(this);

			// super.onStart calls the base implementation with the factory as its ComponentHolder,
			// not the final override in this class.
			super.onStart(listener, factory);
		}
	}

	/**
	 * Removes every geofence tagged with the client's package, then the client entry itself.
	 * Errors, including a null client, are logged and swallowed.
	 */
	private void removeClientGeofences(Client client) {

		final GeofenceManager store = this.store;

		if (store != null) {

			try {

				final List<Geofence2> geofences = store.getGeofencesByTag(client.packageName);

				Geofence2 geofence;

				int size = geofences != null ? geofences.size() : 0;

				if (size > 0) {
					for (int index = 0; index < size; index++) {
						geofence = geofences.get(index);
						store.removeGeofence(geofence);
					}
				}

				// The type has to be "Geofence" before getKey so that the key matches the one used
				// when the client was registered.
				client.type = "Geofence";

				super.removeClient(client.getKey());

			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.logError("LocationEngineGeofenceServiceController", e);
			}
		}
	}

	/**
	 * Action codes that the public methods pass to postAction and that handleAction switches on.
	 */
	private static final int ADD = 0;

	private static final int REMOVE = 1;

	private static final int REMOVE_ALL = 2;

	@SuppressWarnings("unchecked")
	@Override
	protected final void handleAction(int action, Object target) {

		// Every action's target is expected to be the Client given to postAction.
		final Client requestClient = (Client) target;

		switch (action) {

			case ADD:

				final GeofenceManager store = this.store;
				if (store != null) {

					try {

						// Removing these tags, instead of only reading them, keeps the geofence
						// fields out of the tags that are compared and saved to the database
						// below.
						String id = requestClient.removeTag("geofenceId");
						double latitude = requestClient.removeDouble("geofenceLatitude");
						double longitude = requestClient.removeDouble("geofenceLongitude");
						int radius = requestClient.removeInt("geofenceRadius");
						String packageName = requestClient.packageName;

						Geofence2 geofence = new Geofence2(id, latitude, longitude, radius);
						geofence.packageName = packageName;

						// An existing geofence with the same key is replaced only if differsFrom
						// reports a change, so re-adding an identical geofence leaves the store
						// untouched.
						Geofence2 geofence2 = store.getGeofence(geofence.getKey());
						if (null != geofence2) {
							if (geofence.differsFrom(geofence2)) {
								store.updateGeofence(geofence);
							}
						} else {
							store.addGeofence(geofence);
						}

						// The type is set before any getKey call below, so the database lookup and
						// the clientsByType entry use the "Geofence" key.
						requestClient.type = "Geofence";

						LocationDatabase instance = null;

						LocationEngineService context = super.service;
						if (context != null) {
							instance = LocationDatabase.getInstance(context);
						}

						if (context != null && instance != null) {

							SQLiteDatabase db = instance.database;
							// If the database instance has a null database, saving is skipped but
							// the client is still registered in memory below.
							if (db != null) {

								// The update or insert and saveTags commit together.
								// endTransaction in finally rolls everything back if
								// setTransactionSuccessful is not reached.
								db.beginTransaction();

								try {

									Client c = LocationDatabase.getClient(db, requestClient.getKey());
									if (c != null) {

										// Counts whether the stored client is out of date: a
										// changed receiver class or any change in the tags leads
										// to a rewrite.
										int difference = 0;

										if (!requestClient.receiverClass.equals(c.receiverClass)) {
											difference++;
										}

										Map<String, String> fromTags = requestClient.tags;
										int count1 = fromTags != null ? fromTags.size() : 0;

										Map<String, String> toTags = c.tags;
										int count2 = toTags != null ? toTags.size() : 0;

										// With equal sizes, each request key is looked up in the
										// stored map and the loop stops at the first mismatch. A
										// key missing from the stored map gives null, which also
										// counts as a difference.
										if (count1 == count2) {

											String fromValue;
											String toValue;

											for (String key : fromTags.keySet()) {
												fromValue = fromTags.get(key);
												toValue = toTags.get(key);
												if (!fromValue.equals(toValue)) {
													difference++;
													break;
												}
											}

										} else {
											difference++;
										}

										if (difference > 0) {

											SQLiteStatement statement = null;

											try {

												// The row is matched by type and package name, not
												// by client key, and the tags are then saved from
												// the request.
												statement = db.compileStatement("update client set receiver_class = ? where type = ? and package_name = ?");
												CursorUtils.bindString(statement, 1, requestClient.receiverClass);
												CursorUtils.bindString(statement, 2, requestClient.type);
												CursorUtils.bindString(statement, 3, requestClient.packageName);

												statement.execute();

												LocationDatabase.saveTags(db, requestClient);

											} finally {
												if (null != statement) {
													statement.close();
												}
											}

										}

									} else {

										SQLiteStatement statement = null;

										try {

											statement = db.compileStatement("insert into client (type, package_name, receiver_class) values (?, ?, ?)");
											CursorUtils.bindString(statement, 1, requestClient.type);
											CursorUtils.bindString(statement, 2, requestClient.packageName);
											CursorUtils.bindString(statement, 3, requestClient.receiverClass);

											statement.execute();

											LocationDatabase.saveTags(db, requestClient);

										} finally {
											if (null != statement) {
												statement.close();
											}
										}
									}

									db.setTransactionSuccessful();

								} finally {
									db.endTransaction();
								}

							}
						} else {
							// without a database helper the client is not registered
							break;
						}

						{
							Map<String, Map<ClientKey, Client>> clientsByType = super.clientsByType;
							if (clientsByType != null) {

								// This is checked before the insert, so only a first client
								// arriving at an empty map starts the engine. For example, the
								// first add starts it and a second add does not.
								boolean couldStart = clientsByType.isEmpty();

								Map<ClientKey, Client> clients = null;

								String type = requestClient.type;
								clients = clientsByType.get(type);
								if (clients == null) {
									clients = new HashMap<ClientKey, Client>();
									clientsByType.put(type, clients);
								}

								// This replaces any earlier Client under the same key, so the
								// latest receiver class and tags are kept in memory.
								clients.put(requestClient.getKey(), requestClient);

								if (couldStart) {
									startEngine();
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						ErrorLogger.logError("LocationEngineGeofenceServiceController", e);
					}
				}

				break;

			// Deletes the geofence if it exists, but drops the client only when its package has
			// none left. For example, removing one of a package's two geofences keeps the client
			// registered.
			case REMOVE:

				final GeofenceManager store1 = this.store;
				if (store1 != null) {

					try {

						String id = requestClient.removeTag("geofenceId");
						String packageName = requestClient.packageName;

						Geofence2 geofence = store1.getGeofence(new ClusterKey(id, packageName));
						if (geofence != null) {
							store1.removeGeofence(geofence);
						}

						if (store1.countGeofences(packageName) == 0) {

							requestClient.type = "Geofence";

							super.removeClient(requestClient.getKey());
						}

					} catch (Exception e) {
						e.printStackTrace();
						ErrorLogger.logError("LocationEngineGeofenceServiceController", e);
					}
				}

				break;

			case REMOVE_ALL:

				removeClientGeofences(requestClient);
				break;
		}
	}

	/**
	 * A fix that is not a ClusterEvent throws on the cast; the outer catch logs it and nothing is
	 * sent.
	 */
	@Override
	protected final void onUpdate(LocationFix nettingTarget) {

		final LocationEngineService context = service;
		if (context != null) {

			try {

				final ClusterEvent fix = (ClusterEvent) nettingTarget;

				final Queue<GeofenceBreach> breaches = fix.breaches;

				// A null queue or an empty one (peek returns null) means there is nothing to
				// broadcast.
				if (breaches != null && breaches.peek() != null) {

					HashMap<String, Object[]> c = new HashMap<String, Object[]>();

					for (GeofenceBreach breach : breaches) {

						Geofence2 geofence = breach.geofence;

						// store geofence in intent
						StringBuilder obj = new StringBuilder();
						// For example, a breach of geofence "a" at 1.5, 2.0 with radius 100 in
						// package "p" is written as ["a"|"1.5"|"2.0"|"100"|"p"|...], followed by
						// its transition type and arrival time.
						obj.append("[\"");
						obj.append(geofence.id);
						obj.append("\"|\"");
						obj.append(geofence.latitude);
						obj.append("\"|\"");
						obj.append(geofence.longitude);
						obj.append("\"|\"");
						obj.append(geofence.radius);
						obj.append("\"|\"");
						obj.append(geofence.packageName);
						obj.append("\"|\"");
						obj.append(breach.transitionType);
						obj.append("\"|\"");
						obj.append(breach.arrivalTime);
						obj.append("\"]");

						String packageName = geofence.packageName;

						Object[] packageExtras = c.get(packageName);

						if (packageExtras == null) {
							// Slot 0 holds the Integer count and slot 1 the list of strings. Both
							// are updated together, so the count always equals the list size.
							packageExtras = new Object[2];
							packageExtras[0] = 0;
							packageExtras[1] = new ArrayList<String>();
							c.put(packageName, packageExtras);
						}

						int numGeofences = (int) packageExtras[0];

						List<String> extras = (List<String>) packageExtras[1];

						extras.add(obj.toString());

						packageExtras[0] = ++numGeofences;
					}

					Map<ClientKey, Client> clients;

					for (String packageName : c.keySet()) {

						// The key uses type "Geofence", the same type handleAction sets before it
						// registers a client. Packages without a registered client are skipped.
						ClientKey clientKey = new ClientKey("Geofence", packageName);

						clients = null;
						Map<String, Map<ClientKey, Client>> clientsByType = super.clientsByType;
						if (clientsByType != null) {
							String type = clientKey.type;
							clients = clientsByType.get(type);
						}

						Client client = null;
						if (clients != null) {
							client = clients.get(clientKey);
						}

						if (client != null) {

							Object[] packageExtras = c.get(packageName);
							int numGeofences = (int) packageExtras[0];
							List<String> extras = (List<String>) packageExtras[1];

							String receiverClass = client.receiverClass;

							// Any exception here, for example a receiver class that cannot be
							// loaded, reaches the outer catch and ends the whole update, so later
							// packages get no broadcast.
							if (Class.forName("com.draradex.android.sdk.location.DraradexGeofenceEventsReceiver").isAssignableFrom((Class.forName(receiverClass)))) {

								// send a single intent with numGeofences extras
								// arguments:"context", "numGeofences|g_0|g_1|..."
								// where each g_n extra is of the format:
								// [\"id\"|\"latitude\"|\"longitude\"|\"radius\"|\"packageName\"|\"transitionType\"|\"arrivalTime\"]

								Location loc = NotificationUtils.toLocation(fix);

								// For example, three breaches for one package give numGeofences
								// "3" with extras g_0, g_1 and g_2.
								Bundle extras1 = new Bundle();
								extras1.putString("context", fix.context);
								extras1.putString("numGeofences", String.valueOf(numGeofences));

								for (int index = 0; index < numGeofences; index++) {
									extras1.putString("g_" + index, extras.get(index));
								}

								// The breach data travels as extras on the Location. The Intent
								// itself carries only the "location" extra.
								loc.setExtras(extras1);

								Intent final_intent = new Intent();
								// An explicit component means only the registered receiver class
								// in that package gets the broadcast.
								final_intent.setComponent(new ComponentName(packageName, receiverClass));
								final_intent.putExtra("location", loc);

								context.sendBroadcast(final_intent);

							} else {

								for (int index = 0; index < numGeofences; index++) {

									// Each per-breach broadcast has its own catch, so one failure
									// does not stop the remaining breaches for that package.
									try {

										// A new Location and Bundle are built each time, so each
										// broadcast carries only its own g_0.
										Location loc = NotificationUtils.toLocation(fix);

										Bundle extra = new Bundle();
										extra.putString("context", fix.context);
										extra.putString("numGeofences", "1");
										extra.putString("g_0", extras.get(index));

										loc.setExtras(extra);

										Intent final_intent = new Intent();
										final_intent.setComponent(new ComponentName(packageName, receiverClass));
										final_intent.putExtra("location", loc);

										context.sendBroadcast(final_intent);
									} catch (Exception e) {
										e.printStackTrace();
										ErrorLogger.logError("LocationEngineGeofenceServiceController", e);
									}
								}
							}

						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				ErrorLogger.logError("LocationEngineGeofenceServiceController", e);
			}
		}
	}

	/**
	 * Adds and updates need no action here; only removals affect the saved ingress keys.
	 */
	@Override
	public final void onGeofenceAdded(Geofence2 geofence) {
	}

	@Override
	public final void onGeofenceUpdated(Geofence2 geofence) {
	}

	/**
	 * Keeps the saved "ingressGeofenceKeys" property in step with removals. The property is
	 * rewritten only when the removed geofence's key was found.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final void onGeofenceRemoved(Geofence2 geofence) {

		final GeofenceContext context = (GeofenceContext) super.getType();
		final PropertyStore store = context != null ? context.engine.locationEngineSimpleDataStore : null;

		if (context == null || store == null) {
			return;
		}

		String ingressGeofenceKeysStr = store.getProperty("ingressGeofenceKeys");
		if (ingressGeofenceKeysStr == null) {
			return;
		}

		List<ClusterKey> ingressGeofenceKeys = GeofenceKeyParser.parse(ingressGeofenceKeysStr);

		if (ingressGeofenceKeys != null && ingressGeofenceKeys.size() > 0) {

			ClusterKey geofenceKey = geofence.getKey();

			boolean updated = false;

			Iterator<ClusterKey> iterator = ingressGeofenceKeys.iterator();
			ClusterKey key;

			while (iterator.hasNext()) {
				key = iterator.next();
				// Only the first matching key is removed because of the break. For example, a
				// saved list [A, B] with B removed is written back as [A].
				if (geofenceKey.equals(key)) {
					iterator.remove();
					updated = true;
					break;
				}
			}

			if (updated) {
				store.setProperty("ingressGeofenceKeys", GeofenceKeyWriter.write(ingressGeofenceKeys));
			}
		}
	}
}
