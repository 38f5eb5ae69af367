/*
 * Watches a running geofence orbit and decides when it ends. GEOFENCE_ORBIT_START starts a loop:
 * the proximity detector reports breaches, the orbit ends if any fence is outside or within
 * 1609.34 m, and otherwise the next check is scheduled by travel time to the nearest boundary
 * while passive detection runs. When the scheduled callback fires it requests a network or coarse
 * fix, depending on which providers are enabled. Accepted fixes from any source are filtered,
 * fused into a running position and sent back to the proximity detector, which closes the loop.
 * Timeouts set the wait through computeTimeoutDelay, a position that stays put for 600000 ms ends
 * the orbit as stationary, and the end signal is forwarded to the machine that started the orbit.
 */
package com.draradex.locationengine.geofence.orbit;

import com.draradex.geo.TileMath;
import com.draradex.locationengine.core.concurrent.LocationCallback;
import com.draradex.locationengine.core.task.DelayedTaskScheduler;
import com.draradex.locationengine.dataservice.LocationDataService;
import com.draradex.locationengine.dataservice.NetworkLocationDataService;
import com.draradex.locationengine.dataservice.WakeLockDataService;
import com.draradex.locationengine.geofence.GeofenceContext;
import com.draradex.locationengine.core.geofence.detection.proximity.GeofenceProximityDetector;
import com.draradex.locationengine.core.geofence.model.GeofenceBreach;
import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.core.machine.StateMachine;
import com.draradex.locationengine.core.machine.detection.CoarseLocationDetector;
import com.draradex.locationengine.core.machine.detection.NetworkLocationDetector;
import com.draradex.locationengine.core.machine.detection.PassiveLocationDetector;
import com.draradex.locationengine.util.LocationUtil;
import com.draradex.locationengine.util.TimeUtil;

import java.util.List;

public final class OrbitEndDetector extends StateMachine<GeofenceContext> {

	GeofenceProximityDetector proximityDetector;
	LocationDataService locationSettings;
	CoarseLocationDetector coarseDetector;
	/**
	 * Last accepted fix. Its time is the baseline for the elapsed-time filter, and it seeds
	 * network and coarse requests.
	 */
	LocationFix lastFix;
	/**
	 * Running fused estimate. Its time stays that of the fix it was first taken from, because
	 * fusion updates only position and accuracy.
	 */
	LocationFix fusedFix;
	NetworkLocationDataService providerStatus;
	NetworkLocationDetector networkDetector;
	DelayedTaskScheduler scheduler;
	LocationCallback orbitListener;
	/**
	 * Consecutive failures to get a usable fix. It drives computeTimeoutDelay and is zeroed by
	 * every fuseLocation that does not end the orbit.
	 */
	int numTimeouts;
	PassiveLocationDetector passiveDetector;
	/**
	 * Consecutive network timeouts; its parity chooses between a coarse attempt and a scheduled
	 * wait.
	 */
	int networkTimeouts;
	WakeLockDataService tracer;
	/**
	 * Machine to notify when the orbit ends; recorded at start and cleared when it is notified.
	 */
	StateMachine orbitStarter;
	
	public OrbitEndDetector(GeofenceContext context) {
		super(context);
		this.scheduler = context.engine.runnerDispatcher.getThreadPool("geofenceOrbitEndDetectThreadPool");
		
		// run is the scheduled wake-up. Both methods do nothing once release() has nulled tracer,
		// and both retake the wake lock that scheduleDetection released.
		this.orbitListener = new LocationCallback() {

			@Override
			public final void run() {
				if (tracer != null) {
					tracer.addWakeLock("DetectTerminationGeofenceOrbit");
					checkProviders();
				}
			}
			
			@Override
			public final void onLocation(LocationFix fix) {
				if (tracer != null) {
					tracer.addWakeLock("DetectTerminationGeofenceOrbit");
					if (fix != null) {
						LocationFix lastFix = OrbitEndDetector.this.lastFix;
						
						long elapsedTimeMillis = fix.time - (lastFix != null ? lastFix.time : 0);
						
						long age = fix.age;
						double accuracyMeters = fix.accuracy;
						// Rejects a fix that is not newer than lastFix (with no lastFix, any fix
						// whose time is 0 or less), one with accuracy worse than 1350 m or NaN
						// (the negated comparison also catches NaN), or one older than 20000 ms. A
						// rejected fix, like a null one, falls back to asking the providers
						// directly.
						if (elapsedTimeMillis <= 0 || !(accuracyMeters <= 1350.0) || age > 20000L) {
							(new StringBuilder("filtered orbit check location:elapsedTime=")).append(elapsedTimeMillis).append(",accuracy=").append(accuracyMeters).append(",age=").append(age);
							checkProviders();
						}
						else {
							fuseLocation(fix);
						}
					}
					else {
						checkProviders();
					}
				}
			}
		};
	
		this.proximityDetector = new GeofenceProximityDetector(context);
		this.coarseDetector = new CoarseLocationDetector(context);
		this.networkDetector = new NetworkLocationDetector(context);
		this.passiveDetector = new PassiveLocationDetector(context);
		this.locationSettings = context.engine.locationDataService;
		this.providerStatus = context.engine.networkLocationDataService;
		this.tracer = context.engine.wakeLockDataService;
	}

	@Override
	protected final void handleStart(StateMachine sender, String signal, Object message) {
		if (signal != "GEOFENCE_ORBIT_START") {
			//ignore events we don't understand
		}
		else {
			WakeLockDataService tracer = this.tracer;
			DelayedTaskScheduler scheduler = this.scheduler;
			StateMachine proximityDetector = this.proximityDetector;
			if (tracer != null && scheduler != null && proximityDetector != null) {
				
				// Resets per-run state so a restarted orbit inherits no counts or positions from
				// the previous run.
				this.numTimeouts = 0;
				this.networkTimeouts = 0;
				
				this.lastFix = null;
				
				this.fusedFix = null;
				
				tracer.addWakeLock("DetectTerminationGeofenceOrbit");
				
				setTrigger(sender, signal);
				this.orbitStarter = sender;
				
				scheduler.start();
				
				//check geofence proximity when orbit starts (e.g. have we moved outside the orbit?)
				proximityDetector.send(this, "GEOFENCE_PROXIMITY", null);
			}

		}
	}
	
	/**
	 * Idles the loop: it schedules orbitListener after delayMillis, turns passive detection on so
	 * fixes can still arrive while waiting, and releases the wake lock held since the work began.
	 */
	private void scheduleDetection(long delayMillis) {

		DelayedTaskScheduler scheduler = this.scheduler;
		LocationCallback locationListener = this.orbitListener;
		PassiveLocationDetector passiveDetector = this.passiveDetector;
		WakeLockDataService tracer = this.tracer;
		
		if (scheduler != null && locationListener != null && passiveDetector != null && tracer != null) {
			
			scheduler.schedule(locationListener, delayMillis);
			
			passiveDetector.send(this, "PASSIVE_LOCATION_DETECTION", true);
			
			tracer.removeWakeLock("DetectTerminationGeofenceOrbit");
		}
	}

	/**
	 * The delay depends only on numTimeouts through TimeUtil.decay; because fuseLocation zeroes
	 * the count, it applies only across runs of consecutive failures.
	 */
	private long computeTimeoutDelay() {
		// decay the orbit dwell time by the number of consecutive timeouts
		long timeoutDelayTime = 600000L - TimeUtil.decay(600000L, 0.015d, this.numTimeouts);
		
		(new StringBuilder("timeoutDelayTime=")).append(timeoutDelayTime).append(",numTimeouts=").append(this.numTimeouts);
		
		return timeoutDelayTime;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected final void handleEvent(StateMachine sender, String signal, Object message) {
		if (signal == "GEOFENCE_PROXIMITY") {
			// The message is the breach list; null or empty counts as no fences and keeps the
			// hourly default of 3600000 ms.
			List<GeofenceBreach> breaches = (List<GeofenceBreach>) message;
			int numBreaches = breaches != null ? breaches.size() : 0;

			long scheduleUpdateTime = 3600000L;
			
			if (numBreaches > 0) {				
				double bufferMeters = 1609.34;
				//schedule the next check by the time needed to reach the nearest boundary
				
				double scheduleUpdateMeters = Double.MAX_VALUE;
				
				// Any breach outside the fence or within the buffer ends the orbit at once;
				// otherwise the loop keeps the smallest boundary distance.
				for (int i = 0; i < numBreaches; ++i) {
					GeofenceBreach breach = breaches.get(i);
					
					if (!breach.inside) {
						send(this, "GEOFENCE_ORBIT_END", null);
						return;
					}

					double distanceToBoundary = breach.boundaryDistance; 
					if (distanceToBoundary <= bufferMeters) {
						send(this, "GEOFENCE_ORBIT_END", null);
						return;
					}
					
					
					if (distanceToBoundary < scheduleUpdateMeters) {
						scheduleUpdateMeters = distanceToBoundary;
					}
				}
				
				// The distance left beyond the buffer, divided by 34.7215968 and scaled by 1000,
				// becomes a delay in ms, capped at one hour. Example: nearest boundary 5000 m
				// gives (5000 - 1609.34) / 34.7215968 * 1000 ≈ 97,650 ms.
				scheduleUpdateTime = Math.min(Double.valueOf((scheduleUpdateMeters - bufferMeters) / 34.7215968 * 1000.0).longValue(), 3600000L);
			}
			
			//at least 15 seconds between checks
			if (scheduleUpdateTime < 15000L) {
				// Example: nearest boundary 2000 m gives about 11,250 ms, which is raised to
				// 15000.
				scheduleUpdateTime = 15000L;
			}
			
			this.scheduleDetection(scheduleUpdateTime);
		}
		else if  (signal == "PASSIVE_LOCATION_DETECTION") {
			DelayedTaskScheduler scheduler = this.scheduler;
			if (scheduler != null) {
				LocationFix location = (LocationFix) message;
				LocationFix lastFix = this.lastFix;
				// A passive fix is used only if it comes from a valid provider and, once a lastFix
				// exists, LocationUtil.isSignificantMove accepts it with the 15000 ms argument; it
				// then passes the same filter as orbitListener.
				if (location.hasValidProvider() && (lastFix == null || LocationUtil.isSignificantMove(lastFix, location, 15000L))) {
						
					long elapsedTimeMillis = location.time - (lastFix != null ? lastFix.time : 0);
					
					long age = location.age;
					double accuracyMeters = location.accuracy;
					if (elapsedTimeMillis <= 0 || !(accuracyMeters <= 1350.0) || age > 20000L) {
						(new StringBuilder("filtered passive location:elapsedTime=")).append(elapsedTimeMillis).append(",accuracy=").append(accuracyMeters).append(",age=").append(age);
					}
					else {
						// The pending scheduled check is cancelled because fuseLocation starts a
						// new proximity check, which schedules the next one.
						scheduler.cancel();
						
						fuseLocation(location);
					}
				}
				else {
					(new StringBuilder("passive location filtered:provider=")).append(location.getProvider());
				}
			}
		}
		else if (signal == "NETWORK_LOCATION_DETECTION" || signal == "COARSE_LOCATION_DETECTION") {
			LocationFix fix = (LocationFix) message;
			
			if (signal == "NETWORK_LOCATION_DETECTION") {
				// A network success resets the parity, so the next network timeout tries coarse
				// first again.
				this.networkTimeouts = 0;
			}
				
			fuseLocation(fix);
		}
		else if (signal == "NETWORK_LOCATION_DETECTION_TIMEOUT") {
			LocationDataService locationSettings = this.locationSettings;
			CoarseLocationDetector coarseDetector = this.coarseDetector;
			DelayedTaskScheduler scheduler = this.scheduler;
			LocationCallback locationListener = this.orbitListener;
			PassiveLocationDetector passiveDetector = this.passiveDetector;
			WakeLockDataService tracer = this.tracer;
			
			if (locationSettings != null && coarseDetector != null && scheduler != null && locationListener != null && passiveDetector != null && tracer != null) {
				
				// numTimeouts lengthens the wait, while networkTimeouts alternates the response:
				// the 1st timeout tries coarse (if location settings are enabled), the 2nd waits,
				// the 3rd tries coarse again.
				this.numTimeouts++;
				
				this.networkTimeouts = this.networkTimeouts + 1;
				
				if (locationSettings.isEnabled() && (this.networkTimeouts % 2) == 1) {
					//coarse detection every other timeout
					coarseDetector.send(this, "COARSE_LOCATION_DETECTION", this.lastFix);
				} 
				else {
					this.scheduleDetection(this.computeTimeoutDelay());
				}
			}
			
		}
		else if (signal == "LOCATION_DETECTION_TIMEOUT") {
			//location detection timed out
			this.numTimeouts++; 
			
			// A generic timeout only counts the failure and waits.
			this.scheduleDetection(this.computeTimeoutDelay());
		}		
		else if (signal == "GEOFENCE_ORBIT_END" || signal == "GEOFENCE_ORBIT_END_STATIONARY") {

			//terminate orbit and cleanup
			PassiveLocationDetector passiveDetector = this.passiveDetector;
			DelayedTaskScheduler scheduler = this.scheduler;
			WakeLockDataService tracer = this.tracer;
			if (passiveDetector != null && scheduler != null && tracer != null) {
				// Cleanup: passive detection off, scheduler stopped, trigger cleared.
				passiveDetector.send(this, "PASSIVE_LOCATION_DETECTION", false);
				
				scheduler.stop();
				
				setTrigger(null, null);
				
				StateMachine orbitStarter = this.orbitStarter;
				// The starter is cleared before it is notified, so a second end signal finds it
				// null and sends nothing. The original signal is forwarded, which lets the starter
				// tell a plain end from a stationary one.
				this.orbitStarter = null;
				if (orbitStarter != null) {
					orbitStarter.send(this, signal, message);
				}
				
				// The wake lock is released last, after all cleanup.
				tracer.removeWakeLock("DetectTerminationGeofenceOrbit");
				
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	final void checkProviders() {
		NetworkLocationDataService providerStatus = this.providerStatus;
		LocationDataService locationSettings = this.locationSettings;
		PassiveLocationDetector passiveDetector = this.passiveDetector;
		NetworkLocationDetector networkDetector = this.networkDetector;
		CoarseLocationDetector coarseDetector = this.coarseDetector;
		if (providerStatus != null && locationSettings != null && passiveDetector != null && networkDetector != null && coarseDetector != null) {
			
			//check provider status
			boolean networkStatus = providerStatus.isEnabled();
			boolean locationSettingsEnabled = locationSettings.isEnabled();
			
			if (!networkStatus && !locationSettingsEnabled) {
				
				this.numTimeouts++;
				
				//location providers disabled
				this.scheduleDetection(this.computeTimeoutDelay());
			}			
			else {
				
				if (networkStatus) {
					//one shot network detection
					passiveDetector.send(this, "PASSIVE_LOCATION_DETECTION", false);
					networkDetector.send(this, "NETWORK_LOCATION_DETECTION", this.lastFix);
				}
				else {
					passiveDetector.send(this, "PASSIVE_LOCATION_DETECTION", false);
					coarseDetector.send(this, "COARSE_LOCATION_DETECTION", this.lastFix);
				}
			}
		}
	}
	
	final void fuseLocation(LocationFix location) {
		GeofenceProximityDetector proximityDetector = this.proximityDetector;
		if (proximityDetector != null) {
			//fuse the new fix into the current position when both agree within their combined accuracy
			LocationFix fusedFix = this.fusedFix;
			if (fusedFix != null) {
				double latBase = fusedFix.latitude;
				double lngBase = fusedFix.longitude;
				double stdDevBase = fusedFix.accuracy;
				
				double lat = location.latitude;
				double lng = location.longitude;
				double stdDev = location.accuracy;
				
				double correlationAccuracy = 2d;
				// The distance between the two estimates, measured in combined standard
				// deviations. Example: accuracies of 30 m and 40 m combine to 50 m, so fixes 100 m
				// apart give 2.0 (a jump, and the new fix replaces the estimate), while 50 m apart
				// give 1.0 (the fixes are fused).
				double correlationFactor = TileMath.distanceMeters(latBase, lngBase, lat, lng) / Math.sqrt(stdDevBase*stdDevBase + stdDev*stdDev);
				
				if (correlationFactor >= correlationAccuracy) {
					this.fusedFix = location;
				}
				else if (location.time - fusedFix.time >= 600000L) {
					//stationary orbit
					send(this, "GEOFENCE_ORBIT_END_STATIONARY", null);
					// Returning here skips the lastFix update and the proximity check, since the
					// orbit is ending.
					return;
				}
				else {
					
					//s3 = sqrt(s1^2*s2^2/(s1^2+s2^2)) with s1 = stdDevBase, s2 = stdDev
					double stdDev3 = Math.sqrt((stdDevBase*stdDevBase)*stdDev*stdDev/(stdDevBase*stdDevBase + stdDev*stdDev));
					
					//inverse-variance weighting a and b (w=(1/(sigma_metric^2))) where sigma_metric = sigma_latitude or sigma_longitude
					double weightFusedPosition = (stdDev3*stdDev3)/(stdDevBase*stdDevBase);					
					// With accuracies of 30 m and 40 m, stdDev3 is 24 and the weights are 0.64 and
					// 0.36. The weights always sum to 1, so the tighter fix pulls the estimate
					// harder.
					double weightPosition = (stdDev3*stdDev3)/(stdDev*stdDev);
					double fusedLat = latBase*weightFusedPosition + lat*weightPosition;
					double fusedLng = lngBase*weightFusedPosition + lng*weightPosition;
					
					// fusedFix is changed in place and its time is left alone, so the stationary
					// test measures from the moment this estimate was first adopted.
					fusedFix.latitude = fusedLat;
					fusedFix.longitude = fusedLng;
					fusedFix.accuracy = stdDev3;
					
					(new StringBuilder("fusedPosition=")).append(fusedFix);
				}
			}
			else {
				this.fusedFix = location;
			}

			// After any outcome that is not stationary, the new fix becomes lastFix, the timeouts
			// reset and a proximity check with this fix restarts the loop.
			this.lastFix = location;
			this.numTimeouts = 0;
			
			proximityDetector.send(this, "GEOFENCE_PROXIMITY", location);
		}
	}
	
	@Override
	protected final void release() {

		GeofenceProximityDetector proximityDetector = this.proximityDetector;
		if (proximityDetector != null) {
			proximityDetector.dispose();
			this.proximityDetector = null;
		}
		this.locationSettings = null;
		CoarseLocationDetector coarseDetector = this.coarseDetector;
		if (coarseDetector != null) {
			coarseDetector.dispose();
			this.coarseDetector = null;
		}
		this.lastFix = null;
		this.fusedFix = null;
		this.providerStatus = null;
		NetworkLocationDetector networkDetector = this.networkDetector;
		if (networkDetector != null) {
			networkDetector.dispose();
			this.networkDetector = null;
		}
		DelayedTaskScheduler scheduler = this.scheduler;
		if (scheduler != null) {
			scheduler.shutdown();
			this.scheduler = null;
		}
		this.orbitListener = null;
		PassiveLocationDetector passiveDetector = this.passiveDetector;
		if (passiveDetector != null) {
			passiveDetector.dispose();
			this.passiveDetector = null;
		}
		this.tracer = null;
	}
}
