/*
 * Bridges a GeofenceService to the state machines: on GEOFENCE_START it registers itself on the
 * engine's listener queues and starts the engine, then turns each engine callback into a signal
 * sent to its owner machine. It also watches for its own end conditions and sends itself the
 * matching end signal: GEOFENCE_END after a cluster absence of three minutes, GEOFENCE_END_ORBIT
 * for a position far inside a fence. A GEOFENCE_END or GEOFENCE_END_ORBIT signal removes the
 * registrations, stops the engine and echoes the signal back to its sender. After release() stops
 * and drops the engine, start and end signals do nothing.
 */
package com.draradex.locationengine.geofence.orbit;

import com.draradex.locationengine.geofence.GeofenceContext;
import com.draradex.locationengine.geofence.GeofenceService;
import com.draradex.locationengine.core.geofence.model.ClusterEvent;
import com.draradex.locationengine.core.geofence.model.GeofenceBreach;
import com.draradex.locationengine.core.machine.StateMachine;
import com.draradex.locationengine.util.CollectionUtil;

import java.util.Queue;

public final class GeofenceEventHandler extends StateMachine<GeofenceContext> implements GeofenceService.EgressListener, GeofenceService.IngressListener, GeofenceService.PassiveListener, GeofenceService.PositionListener, GeofenceService.ClusterStateListener {
	
	/**
	 * Taken from the context at construction and set to null by release(); each handler reads it
	 * into a local and checks for null first.
	 */
	GeofenceService engine;
	/**
	 * Read once here, so the start path and the end path always agree on whether the passive queue
	 * is touched.
	 */
	boolean usePassiveListener; // whether to register for passive location events
	/**
	 * Time of the first "not in cluster" report of the current absence, or 0 when no absence is
	 * being timed; 0 is the sentinel for "countdown not started".
	 */
	long exitTimeMillis;
	
	public GeofenceEventHandler(GeofenceContext context) { 
		super(context);
		this.usePassiveListener = context.engine.passiveEventsEnabled;
		this.engine = context.engineService;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected final void handleStart(StateMachine sender, String signal, Object message) {
		if (signal == "GEOFENCE_START") {
			GeofenceService engine = this.engine;
			if (engine != null) {	
				
				// Clears any countdown left from an earlier run so the three-minute window starts
				// fresh.
				this.exitTimeMillis = 0;
				
				Queue<GeofenceService.EgressListener> egressListeners = engine.egressListeners;
				if (egressListeners != null) {
					// Each queue is locked while it is changed, and addIfAbsent means a repeated
					// start still leaves a single registration.
					synchronized(egressListeners) {
						CollectionUtil.addIfAbsent(egressListeners, this);
					}
				}
				
				Queue<GeofenceService.IngressListener> ingressListeners = engine.ingressListeners;
				if (ingressListeners != null) {
					synchronized(ingressListeners) {
						CollectionUtil.addIfAbsent(ingressListeners, this);
					}
				}
				
				if (this.usePassiveListener) {
					Queue<GeofenceService.PassiveListener> passiveListeners = engine.passiveListeners;
					if (passiveListeners != null) {
						synchronized(passiveListeners) {
							CollectionUtil.addIfAbsent(passiveListeners, this);
						}
					}
				}
				
				Queue<GeofenceService.PositionListener> positionListeners = engine.positionListeners;
				if (positionListeners != null) {
					synchronized(positionListeners) {
						CollectionUtil.addIfAbsent(positionListeners, this);
					}
				}
				
				Queue<GeofenceService.ClusterStateListener> clusterStateListeners = engine.clusterStateListeners;
				if (clusterStateListeners != null) {
					synchronized(clusterStateListeners) {
						CollectionUtil.addIfAbsent(clusterStateListeners, this);
					}
				}
				
				// Registration comes before startNow, so the handler is already on every queue
				// when the engine begins running.
				engine.startNow();
				
				setTrigger(sender, signal);
			}
		}
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected final void handleEvent(StateMachine sender, String signal, Object message) {
		if (signal == "GEOFENCE_END" || signal == "GEOFENCE_END_ORBIT") {
			
			GeofenceService engine = this.engine;
			if (engine != null) {
				//location engine listeners
				Queue<GeofenceService.EgressListener> egressListeners = engine.egressListeners;
				if (egressListeners != null) {
					synchronized (egressListeners) {
						// Removal is by reference, matching the one instance that handleStart
						// added.
						CollectionUtil.removeByIdentity(egressListeners, this);
					}
				}
				
				Queue<GeofenceService.IngressListener> ingressListeners = engine.ingressListeners;
				if (ingressListeners != null) {
					synchronized (ingressListeners) {
						CollectionUtil.removeByIdentity(ingressListeners, this);	
					}
				}
				
				if (this.usePassiveListener) {
					Queue<GeofenceService.PassiveListener> passiveListeners = engine.passiveListeners;
					if (passiveListeners != null) {
						synchronized (passiveListeners) {
							CollectionUtil.removeByIdentity(passiveListeners, this);	
						}
					}
				}
				
				Queue<GeofenceService.PositionListener> positionListeners = engine.positionListeners;
				if (positionListeners != null) {
					synchronized (positionListeners) {
						CollectionUtil.removeByIdentity(positionListeners, this);
					}
				}
				
				Queue<GeofenceService.ClusterStateListener> clusterStateListeners = engine.clusterStateListeners;
				if (clusterStateListeners != null) {
					synchronized (clusterStateListeners) {
						CollectionUtil.removeByIdentity(clusterStateListeners, this);
					}
				}
				
				engine.stopNow();
				
				// The trigger recorded at start is cleared before the end signal is echoed to the
				// sender.
				setTrigger(null, null);
				
				sender.send(sender, signal, null);
			}
		}
	}
		
	@Override
	protected final void release() {
		GeofenceService engine = this.engine;
		if (engine != null) {
			engine.stopNow();
			this.engine = null;
		}
	}
	
	@Override
	public final void onClusterStateChanged(boolean isInCluster){
		
		// The first "outside" report only starts the clock; GEOFENCE_END fires on a later outside
		// report that arrives at least 180000 ms after it. Example: outside at 0 s starts the
		// count, outside at 120 s does nothing, outside at 185 s ends; an inside report at 150 s
		// would reset the count to 0. Since nothing fires between reports, the end waits for the
		// next report after the three minutes.
		if(!isInCluster){
			
			long current = System.currentTimeMillis();
			
			if(this.exitTimeMillis == 0){
				this.exitTimeMillis = current;
			}else if(current - this.exitTimeMillis >= 180000L){
				//outside the cluster for three minutes
				send(this, "GEOFENCE_END", null);
			}
			
		}else{
			//reset exit countdown
			exitTimeMillis = 0;
		}
		
	}

	@Override
	public final void onPassive(ClusterEvent event) {
		// Events go to the owner machine; with no owner the event is dropped.
		StateMachine machine = this.owner;
		if (machine != null) {
			machine.send(this, "GEOFENCE_PASSIVE_LOCATION", event);
		}
	}

	@Override
	public final void onIngress(ClusterEvent event) {
		StateMachine machine = this.owner;
		if (machine != null) {
			machine.send(this, "GEOFENCE_INGRESS_LOCATION", event);
		}
	}

	@Override
	public final void onEgress(ClusterEvent event) {
		StateMachine machine = this.owner;
		if (machine != null) {
			machine.send(this, "GEOFENCE_EGRESS_LOCATION", event);
		}
	}

	@Override
	public final void onPosition(GeofenceBreach referenceBreach) {
		// Ends the orbit when no reference breach is given, or when the position is inside and
		// more than 1609.34 m from the boundary. Example: inside at 2000 m sends
		// GEOFENCE_END_ORBIT, while inside at 1000 m or any outside breach does not.
		if (referenceBreach == null || (referenceBreach.inside && referenceBreach.boundaryDistance > 1609.34 /* meters */)) {
			send(this, "GEOFENCE_END_ORBIT", null);
		}
	}	
	
}
