/*
 * Runs a repeating geofence cycle. Each cycle takes one location fix from the network or GPS
 * provider, passes it to the geofence data service, and sends ingress, egress, passive and
 * position events. It then idles until a timer, a passive fix, a changed Wi-Fi scan or significant
 * motion starts the next cycle. A cycle starts with postAction(0), which handleAction routes to
 * startLocationUpdates. The fix callbacks keep the best candidate until a counter reaches three,
 * then setCurrentLocation and processClusterUpdate finish the cycle through scheduleNextUpdate.
 * Hints set in one cycle move to their previous* copies when the next fix is accepted, and they
 * steer provider choice, fix limits and interval length. initialize must run before onStart.
 */
package com.draradex.locationengine.geofence;

import com.draradex.geo.BoundingBox;
import com.draradex.geo.TileMath;
import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.core.PropertyConfig;
import com.draradex.locationengine.dataservice.LocationDataService;
import com.draradex.locationengine.dataservice.NetworkLocationDataService;
import com.draradex.locationengine.dataservice.PassiveLocationDataService;
import com.draradex.locationengine.dataservice.SignificantMotionDataService;
import com.draradex.locationengine.dataservice.WakeLockDataService;
import com.draradex.locationengine.dataservice.WifiScanDataService;
import com.draradex.locationengine.geofence.dataservice.GeofenceDataService;
import com.draradex.locationengine.engine.geofence.model.Cluster;
import com.draradex.locationengine.core.geofence.model.ClusterEvent;
import com.draradex.locationengine.core.geofence.model.ClusterKey;
import com.draradex.locationengine.core.geofence.model.Geofence2;
import com.draradex.locationengine.core.geofence.model.GeofenceBreach;
import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.core.data.ProviderStatus;
import com.draradex.locationengine.core.data.WifiScanResult;
import com.draradex.locationengine.core.service.BaseService;
import com.draradex.locationengine.core.task.DelayedTaskScheduler;
import com.draradex.locationengine.core.runner.RunnerServiceDispatcher;
import com.draradex.locationengine.util.LocationUtil;
import com.draradex.locationengine.util.TimeUtil;
import com.draradex.logging.ErrorLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Methods copy fields into locals and test them for null before use, so most calls arriving after
 * onRelease has cleared the fields do nothing.
 */
public class GeofenceService extends BaseService implements LocationDataService.LocationListener2, LocationDataService.UpdateTimeoutListener, NetworkLocationDataService.NetworkLocationListener, NetworkLocationDataService.NetworkTimeoutListener, PassiveLocationDataService.PassiveLocationListener, SignificantMotionDataService.MotionListener, SignificantMotionDataService.TimeoutListener, WifiScanDataService.ScanListener {
    private final static String LOG_TAG = "LocationEngineGeofenceService";

    /**
     * Sleep length in milliseconds between cycles when there are no timeouts and no cluster hint;
     * checkClusterSpeed also scales its tolerance by it.
     */
    final long defaultInterval;
    /**
     * Shorter sleep used while clusterHint is 1; half of it, 5000 ms, is also the network age
     * limit while a hint is set.
     */
    final long clusterInterval;
    /**
     * Set to 1 by onScanResults when a Wi-Fi scan differs enough from the previous one, and reset
     * to 0 each time scheduleNextUpdate re-arms the scanner; gpsTimeoutTask reads it to decide
     * whether to fetch a fix at once.
     */
    AtomicInteger scanRequired;
    GeofenceDataService clusterEngine;
    LocationDataService gpsProvider;
    PropertyConfig config;
    /**
     * Per geofence key, a one-element counter of network egress breaches not yet reported. Entries
     * go when an egress is reported, when a breach for the key is neither ingress nor egress, or
     * when flushEgressLocations drains them.
     */
    Map<ClusterKey, int[]> egressConfidences;
    /**
     * The two most recent clusters of fixes, older at index 0; allocated in onStart.
     */
    Cluster[] clusters;
    /**
     * Copies of the cluster pair that last set clusterHint, so checkClusterSpeed does not act
     * twice on the same pair.
     */
    Cluster[] lastClusters;
    /**
     * Best GPS candidate of the current attempt; null while the network provider is in use.
     */
    LocationFix gpsLocation;
    /**
     * Best network candidate of the current attempt; null while GPS is in use.
     */
    LocationFix networkLocation;
    LocationFix currentLocation;
    LocationFix previousLocation;
    NetworkLocationDataService networkProvider;
    /**
     * Results of the previous Wi-Fi scan, compared with each new scan and then replaced by it.
     */
    Queue<WifiScanResult> wifiScanBuffer;
    /**
     * Whether a passive event listing every qualified breach is built in processClusterUpdate;
     * copied from the engine in initialize.
     */
    boolean collectPassive;
    /**
     * Read in onStart from the geofencePassiveLocationUpdates property; when true, passive fixes
     * are listened for during sleep.
     */
    boolean passiveUpdatesEnabled;
    PassiveLocationDataService motionMonitor;
    /**
     * Cycles ended without an accepted fix since the last one; setCurrentLocation resets it, and
     * any value above zero makes scheduleNextUpdate back off.
     */
    int timeoutCount;
    /**
     * Network attempts in the current cycle; reaching 3 ends the attempt.
     */
    int networkFailures;
    /**
     * Set to 1 when an egress was held back for confirmation, so the next cycle runs at once with
     * stricter network limits.
     */
    int networkHint;
    /**
     * Set to 1 by checkClusterSpeed when movement brings the position near a fence boundary; it
     * shortens the next sleep to clusterInterval.
     */
    int clusterHint;
    /**
     * 1 when the last cluster speed counted as driving; it feeds the GPS fallback test in
     * startLocationUpdates.
     */
    int drivingHint;
    /**
     * 1 after a network timeout asks for GPS; startLocationUpdates and shiftHints clear it.
     */
    int networkTimeout;
    int previousNetworkHint;
    int previousClusterHint;
    int previousDrivingHint;
    /**
     * 0 while network updates are registered, 1 while GPS updates are; resetListeners and
     * networkTimeoutTask branch on it.
     */
    int locationMode;
    /**
     * GPS attempts in the current cycle; 3 ends the attempt, and a fix that passes its limits
     * jumps it straight to 3.
     */
    int gpsUpdateState;
    /**
     * Network timeouts since the last accepted network fix; its parity decides the GPS fallback in
     * onNetworkLocationUpdateTimeout.
     */
    int consecutiveFailures;
    /**
     * Runs when the sleep interval ends and decides how the next cycle starts.
     */
    Runnable gpsTimeoutTask;
    /**
     * Runs when a provider stays silent too long and forces the attempt to finish with the best
     * fix so far.
     */
    Runnable networkTimeoutTask;
    DelayedTaskScheduler geofenceQueue;
    DelayedTaskScheduler positionTimeoutQueue;
    SignificantMotionDataService motionDataService;
    WakeLockDataService wakeLock;
    WifiScanDataService wifiScanner;
    /**
     * Public listener queues; concurrent queues let callers add listeners while events are being
     * sent.
     */
    public Queue<EgressListener> egressListeners;
    public Queue<IngressListener> ingressListeners;
    public Queue<PassiveListener> passiveListeners;
    public Queue<PositionListener> positionListeners;
    public Queue<ClusterStateListener> clusterStateListeners;

    /**
     * updateInterval is in milliseconds and becomes defaultInterval.
     */
    public GeofenceService(long updateInterval) {
        super(LOG_TAG);
        scanRequired = new AtomicInteger(0);
        egressConfidences = new ConcurrentHashMap<ClusterKey, int[]>();
        wifiScanBuffer = new ConcurrentLinkedQueue<WifiScanResult>();
        egressListeners = new ConcurrentLinkedQueue<EgressListener>();
        ingressListeners = new ConcurrentLinkedQueue<IngressListener>();
        passiveListeners = new ConcurrentLinkedQueue<PassiveListener>();
        positionListeners = new ConcurrentLinkedQueue<PositionListener>();
        clusterStateListeners = new ConcurrentLinkedQueue<ClusterStateListener>();
        defaultInterval = updateInterval;
        clusterInterval = 10000;
    }

    /**
     * Puts a distance into three bands around reference. With reference 100 and tolerance 20: 130
     * gives 0 (outside), 80 or less gives 1 (inside), and 90 or 120 gives 2 (ambiguous), since the
     * outer test is strictly greater than.
     */
    private static int classifyRelativeDistance(double distance, double reference, double tolerance) {
        if (distance > (reference + tolerance)) {
            return 0;   // outside
        } else if (distance <= (reference - tolerance)) {
            return 1;   // inside
        } else {
            return 2;   // ambiguous
        }
    }

    /**
     * Calls each listener under the queue's monitor. An exception from one listener is printed and
     * logged, and the loop goes on to the rest. A null breach means no geofence qualified this
     * cycle.
     */
    private void notifyPositionListeners(GeofenceBreach breach) {
        Queue<PositionListener> listeners = positionListeners;

        if (listeners != null) {
            synchronized (listeners) {
                for (PositionListener listener : listeners) {
                    try {
                        listener.onPosition(breach);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ErrorLogger.logError(LOG_TAG, ex);
                    }
                }
            }
        }
    }

    /**
     * Same dispatch pattern as notifyPositionListeners, for confirmed egress events.
     */
    private void notifyEgressListeners(ClusterEvent clusterEvent) {
        Queue<EgressListener> listeners = egressListeners;

        if (listeners != null) {
            synchronized (listeners) {
                for (EgressListener listener : listeners) {
                    try {
                        listener.onEgress(clusterEvent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ErrorLogger.logError(LOG_TAG, ex);
                    }
                }
            }
        }
    }

    /**
     * Same dispatch pattern, for ingress events.
     */
    private void notifyIngressListeners(ClusterEvent clusterEvent) {
        Queue<IngressListener> listeners = ingressListeners;

        if (listeners != null) {
            synchronized (listeners) {
                for (IngressListener listener : listeners) {
                    try {
                        listener.onIngress(clusterEvent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ErrorLogger.logError(LOG_TAG, ex);
                    }
                }
            }
        }
    }

    /**
     * Same dispatch pattern, for the passive event that lists every qualified breach.
     */
    private void notifyPassiveListeners(ClusterEvent clusterEvent) {
        Queue<PassiveListener> listeners = passiveListeners;

        if (listeners != null) {
            synchronized (listeners) {
                for (PassiveListener listener : listeners) {
                    try {
                        listener.onPassive(clusterEvent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ErrorLogger.logError(LOG_TAG, ex);
                    }
                }
            }
        }
    }

    /**
     * Every accepted fix from any of the three paths comes through here. The hints are rolled so
     * that values set during the ended cycle become previous* while the new cycle starts clean.
     */
    private void setCurrentLocation(LocationFix location) {
        previousLocation = currentLocation;
        currentLocation = location;

        // An accepted fix ends the back-off, so the next sleep goes back to the normal interval.
        timeoutCount = 0;   // reset

        shiftHints();
    }

    /**
     * Keeps at most two clusters. The first fix creates clusters[0] and the next one clusters[1].
     * After that each new cluster shifts index 1 to 0 and takes index 1. A fix joins the newest
     * cluster instead when the provider switched between GPS and network, or when that cluster is
     * still empty.
     */
    private void addLocationToCluster() {
        LocationFix location = currentLocation;
        Cluster[] localClusters = clusters;
        Cluster[] localLastClusters = lastClusters;

        if (location != null && localClusters != null && localLastClusters != null) {
            LocationFix previous = previousLocation;

            int size = 0;
            // The array may be partly filled, so the live count comes from its non-null entries.
            for (int i = 0; i < localClusters.length; i++) {
                if (localClusters[i] != null) {
                    size++;
                }
            }

            Cluster cluster = null;

            if (size > 0) { // last cluster
                cluster = localClusters[size - 1];
            }

            // the provider switched between gps and network
            boolean newSource = previous != null && ((location.isGps() && previous.isNetwork()) || (location.isNetwork() && previous.isGps()));
            // keep the last cluster on a provider switch or while it is still empty
            boolean sameCluster = cluster != null && (newSource || cluster.size() <= 0);

            if (sameCluster) {
                new StringBuilder("clusterDataSize=").append(cluster.size());
            } else {    // create a new cluster
                cluster = new Cluster();
                cluster.time = location.time;

                // With size 2: clusters[0] = clusters[1], then size becomes 1 and the new cluster
                // is stored at index 1.
                if (size > 1) {   // full, shift all left
                    for (int i = 0; i < (size - 1); i++) {
                        localClusters[i] = localClusters[i + 1];
                    }

                    size = 1;   // reset
                }

                localClusters[size] = cluster;
            }

            // A cluster copied or created without bounds gets a box here before the fix is added.
            if (cluster.bounds == null) {
                cluster.bounds = new BoundingBox();
            }

            cluster.bounds.extend(location.latitude, location.longitude);

            int dataSize = cluster.locations.size();

            // Distance statistics change only once the cluster already holds two or more fixes;
            // each new fix is measured against the cluster's last fix.
            if (dataSize > 1) {   // update distances
                LocationFix last = cluster.locations.get(dataSize - 1);

                double d = TileMath.distanceMeters(last.latitude, last.longitude, location.latitude, location.longitude);

                if (d > cluster.maxDistance) {
                    cluster.maxDistance = d;
                }

                if (d < cluster.minDistance) {
                    cluster.minDistance = d;
                }

                cluster.totalDistance += d;
            }

            cluster.locations.add(location);
        }
    }

    /**
     * Checks whether the move between the two latest clusters brings the position near a fence
     * boundary. If so, it sets clusterHint so the next sleep is shorter. It also sets drivingHint
     * from the implied speed. It does nothing until both clusters exist.
     */
    private void checkClusterSpeed() {
        Cluster[] localClusters = clusters;
        Cluster[] localLastClusters = lastClusters;
        GeofenceDataService localClusterEngine = clusterEngine;

        if (localClusters != null && localLastClusters != null && localClusterEngine != null) {
            Cluster c0 = localClusters[0];
            Cluster c1 = localClusters[1];

            long time0;
            long time1;
            double latitude0;
            double longitude0;
            double latitude1;
            double longitude1;

            if (c0 != null && c1 != null) {
                Cluster last0 = localLastClusters[0];
                Cluster last1 = localLastClusters[1];

                // Skips a pair equal by time and centre to the snapshot saved when clusterHint was
                // last set, so one movement sets the hint only once.
                if (!(last0 != null && last0.time == c0.time && last0.getLatitude() == c0.getLatitude() && last0.getLongitude() == c0.getLongitude() && last1 != null && last1.time == c1.time && last1.getLatitude() == c1.getLatitude() && last1.getLongitude() == c1.getLongitude())) {
                    time0 = c0.time;
                    time1 = c1.time;

                    latitude0 = c0.getLatitude();
                    longitude0 = c0.getLongitude();
                    latitude1 = c1.getLatitude();
                    longitude1 = c1.getLongitude();

                    double meters = TileMath.distanceMeters(latitude0, longitude0, latitude1, longitude1);

                    new StringBuilder("p0=").append(latitude0).append(",").append(longitude0);
                    new StringBuilder("p1=").append(latitude1).append(",").append(longitude1);

                    if (meters > 0) {
                        // meters per millisecond times 1000 gives meters per second, and
                        // 2.23693629 turns that into miles per hour. Example: 500 m over 30000 ms
                        // is about 16.7 m/s, about 37.3 mph, so driving.
                        float meters_per_millis = (float) (meters / (time1 - time0));
                        double speed = meters_per_millis * 1000 * 2.23693629;
                        boolean driving = speed >= 10;

                        new StringBuilder("speed=").append(speed).append(",driving=").append(driving);

                        // The tolerance band is a distance covered in one default interval: the
                        // chosen rate times 0.44704 gives meters per second, and multiplying by
                        // defaultInterval/1000 gives meters. With a 60000 ms interval, driving
                        // gives about 2083 m and not driving about 83 m.
                        double w = (driving ? 77.67 : 3.1) * 0.44704 * defaultInterval / 1000;

                        drivingHint = driving ? 1 : 0;

                        Queue<Geofence2> qualified = localClusterEngine.breaches;

                        if (qualified == null) {
                            qualified = null;
                        }

                        for (Geofence2 geofence : qualified) {
                            double clat = geofence.latitude;
                            double clon = geofence.longitude;
                            double d = geofence.radius;
                            // A move counts only if the distance to the centre changed by at least
                            // a fifth of the radius; a 200 m radius needs 40 m.
                            double v = d * 0.2;
                            double distanceTo0 = TileMath.distanceMeters(clat, clon, latitude0, longitude0);
                            double distanceTo1 = TileMath.distanceMeters(clat, clon, latitude1, longitude1);

                            // Only fences whose centre lies within 536.44 m of the newer cluster
                            // are considered.
                            if (distanceTo1 <= 536.44) {
                                boolean ingressing = localClusterEngine.isIngressing(geofence);

                                // While inside, moving away sets the hint unless the newer
                                // position is clearly inside. While outside, moving closer sets it
                                // unless the position is clearly outside.
                                if (ingressing && (distanceTo1 - distanceTo0 >= v)) {   // getting further away from center
                                    if (classifyRelativeDistance(distanceTo1, d, w) != 1) { // ambiguous, outside
                                        localLastClusters[0] = new Cluster(c0);
                                        localLastClusters[1] = new Cluster(c1);

                                        clusterHint = 1; // shorter update interval
                                    }
                                } else if (!ingressing && (distanceTo0 - distanceTo1 >= v)) {   // getting closer to the center
                                    if (classifyRelativeDistance(distanceTo1, d, w) != 0) { // ambiguous, inside
                                        localLastClusters[0] = new Cluster(c0);
                                        localLastClusters[1] = new Cluster(c1);

                                        clusterHint = 1; // shorter update interval
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends a cycle with currentLocation set. It feeds the fix to the geofence data service, sorts
     * the returned breaches into passive, ingress and egress lists, and sends events. It then
     * either starts another cycle at once or schedules the next one.
     */
    private void processClusterUpdate() {
        GeofenceDataService localClusterEngine = clusterEngine;
        LocationFix location = currentLocation;
        Map<ClusterKey, int[]> localEgressConfidences = egressConfidences;

        if (localClusterEngine != null && location != null && localEgressConfidences != null) {
            // adjust breach distances
            boolean network = location.isNetwork();
            double d_egress;

            // A network fix taken after a network or cluster hint uses the smaller egress value
            // (0.67), and any other fix uses 2.32.
            if (network && (previousNetworkHint == 1 || previousClusterHint == 1)) {
                d_egress = 0.67;
            } else {
                d_egress = 2.32;
            }

            new StringBuilder("networkHint_0=").append(previousNetworkHint).append(",clusterHint_0=").append(previousClusterHint).append(",d_ingress=0.25,d_egress=").append(d_egress);

            // The fix goes to the geofence data service before it is added to a cluster, so
            // clustering never changes which breaches qualify.
            Queue<Geofence2> qualified = localClusterEngine.updateLocation(location, d_egress);

            addLocationToCluster();

            // No qualifying breach: listeners get a null position and the service goes back to
            // sleep.
            if (qualified.peek() == null) { // no breaches activated
                notifyPositionListeners(null);
                scheduleNextUpdate();
            } else {
                // The nearest breach across all qualified fences becomes the position event.
                double shortestDistance = Long.MAX_VALUE;
                LinkedList<GeofenceBreach> passiveEvents = collectPassive ? new LinkedList<GeofenceBreach>() : null;
                LinkedList<GeofenceBreach> ingressEvents = null;
                LinkedList<GeofenceBreach> egressEvents = null;
                GeofenceBreach nearestBreach = null;
                int ingressing = 0;

                for (Geofence2 active : qualified) {
                    ClusterKey clusterKey = active.getKey();
                    GeofenceBreach breach = active.lastBreach;

                    if (passiveEvents != null) {
                        passiveEvents.add(breach);
                    }

                    /*
                     Check weather we're entering, or leaving.
                     */
                    if (active.ingressed) {    // entry
                        if (ingressEvents == null) {
                            ingressEvents = new LinkedList<GeofenceBreach>();
                        }

                        ingressEvents.add(breach);
                    } else if (active.egressed) { // exit
                        // A network egress is trusted only after a hint from the previous cycle.
                        // Otherwise it needs a second sighting: the first sets the counter to 1,
                        // replays the ingress and forces an immediate retry. The second sighting
                        // finds 1 + 1 < 2 false, reports the egress and drops the counter.
                        if (network && previousClusterHint == 0) {   // network fix without a cluster hint
                            int[] egressConfidence = localEgressConfidences.get(clusterKey);

                            if (egressConfidence == null) { // first egress for this key
                                egressConfidence = new int[]{0};
                                localEgressConfidences.put(clusterKey, egressConfidence);
                            }

                            new StringBuilder("egressConfidence=").append(egressConfidence[0]);

                            if (egressConfidence[0] + 1 < 2) {
                                egressConfidence[0]++;

                                localClusterEngine.addIngress(active);  // replay this ingress

                                ingressing++;
                            } else {    // escalate egress
                                if (egressEvents == null) {
                                    egressEvents = new LinkedList<GeofenceBreach>();
                                }

                                egressEvents.add(breach);

                                localEgressConfidences.remove(clusterKey);  // remove confidence
                            }
                        } else {
                            new StringBuilder("network=").append(network).append(",clusterHint_0=").append(previousClusterHint);

                            if (egressEvents == null) {
                                egressEvents = new LinkedList<GeofenceBreach>();
                            }

                            egressEvents.add(breach);

                            localEgressConfidences.remove(clusterKey);  // remove confidence
                        }
                    } else {
                        // A breach that is neither ingress nor egress cancels any pending egress
                        // for that fence.
                        localEgressConfidences.remove(clusterKey);
                    }

                    double distance = breach.distance;

                    if (distance < shortestDistance) {
                        shortestDistance = distance;
                        nearestBreach = breach;
                    }
                }

                if (passiveEvents != null && passiveEvents.peek() != null) {
                    ClusterEvent clusterEvent = new ClusterEvent(location);

                    clusterEvent.type = "passive";
                    clusterEvent.breaches = passiveEvents;

                    notifyPassiveListeners(clusterEvent);
                }

                if (ingressEvents != null && ingressEvents.peek() != null) {
                    ClusterEvent clusterEvent = new ClusterEvent(location);

                    clusterEvent.type = "ingress";
                    clusterEvent.breaches = ingressEvents;

                    notifyIngressListeners(clusterEvent);
                }

                if (egressEvents != null && egressEvents.peek() != null) {
                    ClusterEvent clusterEvent = new ClusterEvent(location);

                    clusterEvent.type = "egress";
                    clusterEvent.breaches = egressEvents;

                    notifyEgressListeners(clusterEvent);
                }

                // A deferred egress triggers a new cycle at once with networkHint 1. The hint
                // stays set until the next fix is accepted, which makes the network filters
                // stricter and, with cluster and driving hints, may choose GPS.
                if (ingressing > 0) {  // reprocess
                    networkHint = 1;
                    postAction(0, null);
                } else {
                    checkClusterSpeed();
                    notifyPositionListeners(nearestBreach);
                    scheduleNextUpdate();
                }
            }
        }
    }

    /**
     * Order matters: each current hint is copied to its previous field before being cleared.
     * networkTimeout has no previous copy.
     */
    private void shiftHints() {
        previousNetworkHint = networkHint;
        networkHint = 0;
        networkTimeout = 0;
        previousClusterHint = clusterHint;
        clusterHint = 0;
        previousDrivingHint = drivingHint;
        drivingHint = 0;
    }

    /**
     * Puts the service to sleep. It schedules gpsTimeoutTask, arms the passive and Wi-Fi listeners
     * that can wake it early, and releases the wake lock taken when the cycle began.
     */
    private void scheduleNextUpdate() {
        DelayedTaskScheduler localGeofenceQueue = geofenceQueue;
        Runnable localGpsTimeoutTask = gpsTimeoutTask;
        PassiveLocationDataService localMotionMonitor = motionMonitor;
        WakeLockDataService localWakeLock = wakeLock;

        if (localGeofenceQueue != null && localGpsTimeoutTask != null && localMotionMonitor != null && localWakeLock != null) {
            long interval;

            // Back-off with a 60000 ms ceiling; how the interval grows with timeoutCount depends
            // on TimeUtil.decay.
            if (timeoutCount > 0) {
                long maxInterval = 60000;

                interval = maxInterval - TimeUtil.decay(maxInterval, 0.025, timeoutCount);

                new StringBuilder("numTimeouts=").append(timeoutCount);
            } else {
                // With no timeouts, the interval is 10000 ms after a cluster hint and
                // defaultInterval otherwise.
                interval = clusterHint == 1 ? clusterInterval : defaultInterval;
            }

            localGeofenceQueue.scheduleDelayed(localGpsTimeoutTask, interval);

            if (passiveUpdatesEnabled) {
                localMotionMonitor.addLocationListener(this);
            }

            AtomicInteger localScanRequired = scanRequired;
            WifiScanDataService localWifiScanner = wifiScanner;

            // Clearing scanRequired before registering means only scans during this sleep can flag
            // a change.
            if (localScanRequired != null && localWifiScanner != null) {
                localScanRequired.set(0);
                localWifiScanner.addScanListener(this);
            }

            localWakeLock.removeWakeLock(LOG_TAG);
        }
    }

    /**
     * Picks the provider for the attempt, resets that provider's best-fix sentinel, and moves the
     * listener registrations to it. If no usable provider exists, the attempt counts as a timeout
     * and the service sleeps again.
     */
    private void startLocationUpdates() {
        WifiScanDataService localWifiScanner = wifiScanner;
        NetworkLocationDataService localNetworkProvider = networkProvider;
        LocationDataService localGpsProvider = gpsProvider;

        if (localWifiScanner != null && localNetworkProvider != null && localGpsProvider != null) {
            boolean wifiScan = localWifiScanner.isScanAvailable();
            boolean network = localNetworkProvider.isEnabled();
            boolean gps = localGpsProvider.isEnabled();

            new StringBuilder("wifiScan=").append(wifiScan ? 1 : 0).append(",network=").append(network ? 1 : 0).append(",gps=").append(gps ? 1 : 0);

            // A fix needs GPS, or network together with Wi-Fi scanning; with neither, the cycle
            // counts as a timeout.
            if ((!wifiScan || !network) && !gps) {
                timeoutCount++; // no scan = no move

                if (networkHint == 1) {
                    flushEgressLocations();
                }

                scheduleNextUpdate();
            } else {
                new StringBuilder("startLocationDataUpdates:wifiScan=").append(wifiScan ? 1 : 0).append(",networkHint=").append(networkHint).append(",networkTimeout=").append(networkTimeout).append(",clusterHint=").append(clusterHint).append(",clusterHint_0=").append(previousClusterHint).append(",drivingHint=").append(drivingHint).append(",drivingHint_0=").append(previousDrivingHint);

                // GPS is chosen if it is enabled and one of these holds: Wi-Fi scanning is off,
                // the network just timed out, the last cycle had network, cluster and driving
                // hints, or the current cluster and driving hints are both set.
                if (gps && (!wifiScan || networkTimeout == 1 || (networkHint == 1 && previousClusterHint == 1 && previousDrivingHint == 1) || (clusterHint == 1 && drivingHint == 1))) {   // fall back to gps provider
                    gpsUpdateState = 0;

                    // The sentinel has the largest accuracy and age, so any fix that passes the
                    // comparison in onLocationChanged replaces it; the later time > 0 test tells
                    // whether one did.
                    gpsLocation = new LocationFix();    // reset best gps location
                    gpsLocation.accuracy = Double.MAX_VALUE;    // set currentAccuracy
                    gpsLocation.age = Long.MAX_VALUE;    // set currentAge

                    networkLocation = null;

                    networkTimeout = 0;

                    localNetworkProvider.removeLocationListener(this);
                    localNetworkProvider.removeUpdateTimeoutListener(this);
                    localGpsProvider.addLocationListener(this);
                    localGpsProvider.addUpdateTimeoutListener(this);

                    locationMode = 1; // use gps
                } else {
                    // Network path: reset the attempt count and the best-fix sentinel, and drop
                    // any GPS registration from an earlier cycle.
                    networkFailures = 0;

                    networkLocation = new LocationFix(); // reset best network location
                    networkLocation.accuracy = Double.MAX_VALUE;    // set currentAccuracy
                    networkLocation.age = Long.MAX_VALUE;    // set currentAge

                    gpsLocation = null;

                    localGpsProvider.removeLocationListener(this);
                    localGpsProvider.removeUpdateTimeoutListener(this);
                    localNetworkProvider.addLocationListener(this);
                    localNetworkProvider.addUpdateTimeoutListener(this);

                    locationMode = 0;   // use network
                }
            }
        }
    }

    /**
     * Resolves every egress still waiting for confirmation. Each key is checked with the data
     * service, non-null results are reported as one egress event, and all keys are removed whether
     * or not a breach came back. networkHint is then cleared.
     */
    private void flushEgressLocations() {
        Map<ClusterKey, int[]> localEgressConfidences = egressConfidences;
        GeofenceDataService localClusterEngine = clusterEngine;

        if (localEgressConfidences != null && localClusterEngine != null) {
            LinkedList<GeofenceBreach> egressEvents = new LinkedList<GeofenceBreach>();
            Set<ClusterKey> clusterKeys = localEgressConfidences.keySet();

            synchronized (localEgressConfidences) {
                for (Iterator<ClusterKey> it = clusterKeys.iterator(); it.hasNext(); ) {
                    ClusterKey clusterKey = it.next();
                    GeofenceBreach breach = localClusterEngine.checkEgress(clusterKey);

                    if (breach != null) {
                        egressEvents.add(breach);
                    }

                    it.remove();
                }
            }

            if (egressEvents.peek() != null) {
                ClusterEvent clusterEvent = new ClusterEvent(currentLocation);

                clusterEvent.type = "egress";
                clusterEvent.breaches = egressEvents;

                notifyEgressListeners(clusterEvent);
            }

            networkHint = 0;
        }
    }

    /**
     * Action 0 starts a location attempt and is the only action handled.
     */
    @Override
    protected final void handleAction(int what, Object obj) {
        switch (what) {
            case 0:
                startLocationUpdates();
                break;
            default:

                break;
        }
    }

    /**
     * Collects GPS fixes for the current attempt. A fix within 150 m accuracy and 5000 ms age ends
     * the attempt at once. Weaker fixes may become the best candidate and re-arm the timeout.
     * After three attempts, or when networkTimeoutTask forces the state, the best candidate is
     * checked and either accepted or treated as a timeout.
     */
    @Override
    public final void onLocationChanged(LocationFix location) {
        new StringBuilder("onLocationData:").append(gpsUpdateState);

        LocationFix bestGps = gpsLocation;
        DelayedTaskScheduler localPositionTimeoutQueue = positionTimeoutQueue;
        Runnable localNetworkTimeoutTask = networkTimeoutTask;

        // Does nothing unless a GPS attempt is active, meaning gpsLocation holds a sentinel or
        // candidate.
        if (bestGps != null && localPositionTimeoutQueue != null && localNetworkTimeoutTask != null) {
            if (location != null) {
                LocationFix current = currentLocation;
                long previousTime = current != null ? current.time : 0;

                // A fix no newer than the current location counts as a failed attempt.
                if (location.time - previousTime > 0) {
                    // While a network or cluster hint is set, a fix that
                    // LocationUtil.isDifferentPosition does not treat as a different position from
                    // the current one counts as a failed attempt.
                    if (!(current != null && (networkHint != 0 || clusterHint != 0) && !LocationUtil.isDifferentPosition(location, current))) {
                        double currentAccuracy = location.accuracy;
                        long currentAge = location.age;

                        if (!(currentAccuracy <= 150.0 && currentAge <= 5000)) {
                            new StringBuilder("filtered gps location:accuracy=").append(currentAccuracy).append(",age=").append(currentAge);

                            // A weak fix replaces the best candidate only if its accuracy is no
                            // worse and its age strictly lower.
                            if (currentAccuracy <= bestGps.accuracy && currentAge < bestGps.age) {
                                gpsLocation = location;
                            }

                            // Each failed attempt restarts the position timeout so the next fix
                            // has a full window.
                            localPositionTimeoutQueue.schedule(localNetworkTimeoutTask);

                            gpsUpdateState++;
                        } else {
                            gpsLocation = location;
                            gpsUpdateState = 3;
                        }
                    } else {
                        new StringBuilder("filtered outdated gps location:networkHint=").append(networkHint).append(",clusterHint=").append(clusterHint);

                        localPositionTimeoutQueue.schedule(localNetworkTimeoutTask);

                        gpsUpdateState++;
                    }
                } else {
                    localPositionTimeoutQueue.schedule(localNetworkTimeoutTask);

                    gpsUpdateState++;
                }
            }

            // Also reached with a null location when networkTimeoutTask forced the state to 3.
            if (gpsUpdateState == 3) {
                LocationFix bestLocation = gpsLocation;

                resetListeners();

                if (bestLocation.time > 0) {
                    double accuracy = bestLocation.accuracy;
                    long age = bestLocation.age;

                    // The best candidate is checked again because it may be a weak fix kept only
                    // for being better than the sentinel.
                    if (!(accuracy <= 150.0 && age <= 5000)) {
                        new StringBuilder("filtered best gps location:accuracy=").append(accuracy).append(",age=").append(age);

                        onLocationUpdateTimeout();
                        return;
                    }

                    setCurrentLocation(bestLocation);

                    new StringBuilder("currentPosition=").append(bestLocation.time).append(", ").append(bestLocation.getProvider()).append(", ").append(bestLocation.latitude).append(", ").append(bestLocation.longitude).append(", ").append(bestLocation.altitude).append(", ").append(bestLocation.bearing).append(", ").append(bestLocation.speed).append(", ").append(bestLocation.accuracy).append(", ").append(bestLocation.age);

                    processClusterUpdate();
                } else {    // not updated
                    onLocationUpdateTimeout();
                }
            }
        }
    }

    /**
     * Network counterpart of onLocationChanged. The limits are 450 m accuracy and an age of 20000
     * ms, or 5000 ms while a hint is set. A good fix sets networkFailures to 3 and finishes the
     * attempt. While hinted, any rejected fix also finishes it after one try, and otherwise three
     * tries are allowed.
     */
    @Override
    public final void onNetworkLocationChanged(LocationFix location) {
        new StringBuilder("onNetworkLocationData:").append(networkFailures);

        LocationFix bestNetwork = networkLocation;
        DelayedTaskScheduler localPositionTimeoutQueue = positionTimeoutQueue;
        Runnable localNetworkTimeoutTask = networkTimeoutTask;

        if (bestNetwork != null && localPositionTimeoutQueue != null && localNetworkTimeoutTask != null) {
            if (location != null) {
                LocationFix current = currentLocation;
                long previousTime = current != null ? current.time : 0;

                if (location.time - previousTime > 0) {  // update
                    if (current == null || (networkHint == 0 && clusterHint == 0) || LocationUtil.isDifferentPosition(location, current)) {
                        double currentAccuracy = location.accuracy;
                        long currentAge = location.age;
                        // With clusterInterval 10000, the hinted age limit is 5000 ms.
                        long warningThreshold = !(networkHint == 1 || clusterHint == 1) ? 20000 : clusterInterval / 2L;

                        if (!(currentAccuracy <= 450.0 && currentAge <= warningThreshold)) {
                            new StringBuilder("filtered network location:accuracy=").append(currentAccuracy).append(",age=").append(currentAge);

                            if (currentAccuracy <= bestNetwork.accuracy && currentAge < bestNetwork.age) {
                                networkLocation = location;
                            }

                            if (networkHint == 1 || clusterHint == 1) {
                                networkFailures = 3;    // only one chance
                            } else {
                                localPositionTimeoutQueue.schedule(localNetworkTimeoutTask);

                                networkFailures++;
                            }
                        } else {
                            networkLocation = location;
                            networkFailures = 3;
                        }
                    } else {
                        new StringBuilder("filtered outdated network location:networkHint=").append(networkHint).append(",clusterHint=").append(clusterHint);

                        if (networkHint == 1 || clusterHint == 1) {
                            networkFailures = 3;    // only one chance
                        } else {
                            localPositionTimeoutQueue.schedule(localNetworkTimeoutTask);

                            networkFailures++;
                        }
                    }
                } else {
                    if (networkHint == 1 || clusterHint == 1) {
                        networkFailures = 3;    // only one chance
                    } else {
                        localPositionTimeoutQueue.schedule(localNetworkTimeoutTask);

                        networkFailures++;
                    }
                }
            }

            // Also reached with a null location when networkTimeoutTask forced networkFailures to
            // 3.
            if (networkFailures == 3) {
                LocationFix bestLocation = networkLocation;

                resetListeners();

                if (bestLocation.time > 0) {
                    double accuracy = bestLocation.accuracy;
                    long age = bestLocation.age;
                    long warningThreshold = !(networkHint == 1 || clusterHint == 1) ? 20000 : clusterInterval / 2L;

                    if (!(accuracy <= 450.0 && age <= warningThreshold)) {
                        new StringBuilder("filtered best network location:accuracy=").append(accuracy).append(",age=").append(age);

                        onNetworkLocationUpdateTimeout();
                        return;
                    }

                    // Only an accepted network fix resets the failure run that drives GPS
                    // fallback.
                    consecutiveFailures = 0;

                    setCurrentLocation(bestLocation);

                    new StringBuilder("currentPosition=").append(bestLocation.time).append(", ").append(bestLocation.getProvider()).append(", ").append(bestLocation.latitude).append(", ").append(bestLocation.longitude).append(", ").append(bestLocation.altitude).append(", ").append(bestLocation.bearing).append(", ").append(bestLocation.speed).append(", ").append(bestLocation.accuracy).append(", ").append(bestLocation.age);

                    processClusterUpdate();
                } else {
                    onNetworkLocationUpdateTimeout();    // not updated
                }
            }
        }
    }

    /**
     * A passive fix from another source can end the sleep early if it passes the provider's
     * limits: 150 m and 5000 ms for GPS, 450 m and 20000 or 5000 ms otherwise. It then cancels the
     * pending wake task and Wi-Fi listener and is processed like an active fix.
     */
    @Override
    public final void onPassiveLocationChanged(LocationFix location) {
        PassiveLocationDataService localMotionMonitor = motionMonitor;
        DelayedTaskScheduler localGeofenceQueue = geofenceQueue;

        if (localMotionMonitor != null && localGeofenceQueue != null) {
            LocationFix current = currentLocation;
            long previousTime = current != null ? current.time : 0;
            long elapsedTime = location.time - previousTime;

            if (elapsedTime > 0) {
                // Without hints, a new fix must count as a different location; with a hint, it
                // must count as a different position. The two LocationUtil checks are used for
                // these cases.
                if (current == null || (networkHint == 0 && clusterHint == 0 && LocationUtil.isDifferentLocation(location, current)) || ((networkHint == 1 || clusterHint == 1) && LocationUtil.isDifferentPosition(location, current))) {
                    double currentAccuracy = location.accuracy;
                    long currentAge = location.age;
                    boolean gps = location.isGps();
                    double maxAccuracy = gps ? 150.0 : 450.0;
                    long warningThreshold;

                    if (gps) {
                        warningThreshold = 5000;
                    } else {
                        if (networkHint == 1 || clusterHint == 1) {
                            warningThreshold = clusterInterval / 2L;
                        } else {
                            warningThreshold = 20000;
                        }
                    }

                    if (!(currentAccuracy <= maxAccuracy && currentAge <= warningThreshold)) {
                        new StringBuilder("filtered ").append(location.getProvider()).append(" location:accuracy=").append(currentAccuracy).append(",age=").append(currentAge);
                    } else {
                        setCurrentLocation(location);
                        localMotionMonitor.removeLocationListener(this);

                        unregisterWifiScan();

                        // Cancelling the queue stops gpsTimeoutTask so the cycle is not started
                        // twice.
                        localGeofenceQueue.cancelAll();

                        new StringBuilder("currentPosition=").append(location.time).append(", ").append(location.getProvider()).append(", ").append(location.latitude).append(", ").append(location.longitude).append(", ").append(location.altitude).append(", ").append(location.bearing).append(", ").append(location.speed).append(", ").append(location.accuracy).append(", ").append(location.age);

                        processClusterUpdate();
                    }
                } else {
                    new StringBuilder("filtered outdated ").append(location.getProvider()).append(" location:networkHint=").append(networkHint).append(",clusterHint").append(clusterHint);
                }
            } else {
                new StringBuilder("filtered ").append(location.getProvider()).append(" location:elapsedTime=").append(elapsedTime);
            }
        }
    }

    /**
     * Answers the motion check armed by gpsTimeoutTask. Movement starts an attempt. No movement
     * rolls the hints without a new fix and sleeps again.
     */
    @Override
    public final void onMotion(ProviderStatus status, boolean isMoving) {
        SignificantMotionDataService localMotionDataService = motionDataService;

        if (localMotionDataService != null) {
            localMotionDataService.removeMotionListener(this); // unregister
            localMotionDataService.removeTimeoutListener(this);

            if (isMoving) {
                notifyClusterStateListeners(true);
                postAction(0, null);
            } else {
                shiftHints();
                notifyClusterStateListeners(false);
                scheduleNextUpdate();
            }
        }
    }

    /**
     * Builds the two schedulers and their tasks and takes the providers from the engine context.
     * The cast requires the services to be a GeofenceContext.
     */
    @Override
    protected final void initialize(EngineServices services) {
        GeofenceContext context = (GeofenceContext) services;
        RunnerServiceDispatcher runnerServices = context.engine.runnerDispatcher;

        geofenceQueue = runnerServices.createScheduler("geofencerUpdateThreadPool");
        // Wake-up at the end of a sleep. It takes the wake lock that scheduleNextUpdate later
        // releases, then chooses how to continue. A changed Wi-Fi scan starts an attempt at once.
        // Ongoing timeouts retry. Otherwise the significant-motion service decides.
        gpsTimeoutTask = new Runnable() {
            @Override
            public final void run() {
                WakeLockDataService localWakeLock = wakeLock;
                PassiveLocationDataService localMotionMonitor = motionMonitor;
                AtomicInteger localScanRequired = scanRequired;
                SignificantMotionDataService localMotionDataService = motionDataService;

                if (localWakeLock != null && localMotionMonitor != null && localScanRequired != null && localMotionDataService != null) {
                    localWakeLock.addWakeLock(LOG_TAG);

                    if (passiveUpdatesEnabled) {
                        localMotionMonitor.removeLocationListener(GeofenceService.this);   // unregister
                    }

                    if (localScanRequired.get() == 1) { // wifi scan results changed
                        notifyClusterStateListeners(true);
                        postAction(0, null);
                    } else {
                        unregisterWifiScan();

                        if (timeoutCount > 0) {
                            postAction(0, null);
                        } else {
                            localMotionDataService.addMotionListener(GeofenceService.this);
                            localMotionDataService.addTimeoutListener(GeofenceService.this);
                        }
                    }
                }
            }
        };
        positionTimeoutQueue = runnerServices.createScheduler("positionUpdateTimeoutThreadPool");
        // Fires when the active provider stays silent. It forces the attempt counter of the
        // current mode to 3 and calls the matching fix callback with null, so the best candidate
        // so far is evaluated.
        networkTimeoutTask = new Runnable() {
            @Override
            public final void run() {
                resetListeners();

                if (locationMode == 0) {
                    networkFailures = 3;
                    onNetworkLocationChanged(null);
                } else if (locationMode == 1) {
                    gpsUpdateState = 3;
                    onLocationChanged(null);
                }
            }
        };
        collectPassive = context.engine.passiveEventsEnabled;
        config = context.engine.locationEngineProperties;
        clusterEngine = context.dataService;
        gpsProvider = context.engine.locationDataService;
        networkProvider = context.engine.networkLocationDataService;
        motionMonitor = context.engine.passiveLocationDataService;
        motionDataService = context.engine.significantMotionDataService;
        wakeLock = context.engine.wakeLockDataService;
        wifiScanner = context.engine.wifiScanDataService;
    }

    /**
     * Clears the per-run state and allocates the two-slot cluster arrays. It reads the
     * passive-updates property, starts both schedulers and posts the first attempt while holding
     * the wake lock.
     */
    @Override
    protected final void onStart(Map args) {
        WakeLockDataService localWakeLock = wakeLock;
        PropertyConfig localConfig = config;
        DelayedTaskScheduler localGeofenceQueue = geofenceQueue;
        DelayedTaskScheduler localPositionTimeoutQueue = positionTimeoutQueue;

        if (localWakeLock != null && localConfig != null && localGeofenceQueue != null && localPositionTimeoutQueue != null) {
            localWakeLock.addWakeLock(LOG_TAG);

            timeoutCount = 0;
            consecutiveFailures = 0;

            currentLocation = null;
            previousLocation = null;

            clusters = new Cluster[2];
            lastClusters = new Cluster[2];

            Properties properties = localConfig.properties;
            String value = properties != null ? properties.getProperty("geofencePassiveLocationUpdates") : null;

            // A missing or blank property leaves passive updates off.
            passiveUpdatesEnabled = value != null && value.trim().length() > 0 && Boolean.parseBoolean(value);

            shiftHints();

            localGeofenceQueue.start();
            localPositionTimeoutQueue.start();

            postAction(0, null);
        }
    }

    /**
     * Tells listeners whether an active cycle is starting (true) or motion found the device still
     * (false). Exceptions are logged per listener.
     */
    protected final void notifyClusterStateListeners(boolean active) {
        Queue<ClusterStateListener> listeners = clusterStateListeners;

        if (listeners != null) {
            synchronized (listeners) {
                for (ClusterStateListener listener : listeners) {
                    try {
                        listener.onClusterStateChanged(active);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ErrorLogger.logError(LOG_TAG, ex);
                    }
                }
            }
        }
    }

    /**
     * Stops the run. It clears the buffers, pending egresses and event listener queues,
     * unregisters from every provider and stops both schedulers before releasing the wake lock.
     */
    @Override
    protected final void onStop(Map args) {
        Queue<WifiScanResult> localWifiScanBuffer = wifiScanBuffer;
        Map<ClusterKey, int[]> localEgressConfidences = egressConfidences;
        Queue<EgressListener> localEgressListeners = egressListeners;
        Queue<IngressListener> localIngressListeners = ingressListeners;
        Queue<PassiveListener> localPassiveListeners = passiveListeners;
        Queue<PositionListener> localPositionListeners = positionListeners;
        SignificantMotionDataService localMotionDataService = motionDataService;
        PassiveLocationDataService localMotionMonitor = motionMonitor;
        DelayedTaskScheduler localGeofenceQueue = geofenceQueue;
        DelayedTaskScheduler localPositionTimeoutQueue = positionTimeoutQueue;
        WakeLockDataService localWakeLock = wakeLock;

        if (localWifiScanBuffer != null && localEgressConfidences != null && localEgressListeners != null && localIngressListeners != null && localPassiveListeners != null && localPositionListeners != null && localMotionDataService != null && localMotionMonitor != null && localGeofenceQueue != null && localPositionTimeoutQueue != null && localWakeLock != null) {
            localWifiScanBuffer.clear();
            localEgressConfidences.clear();
            localEgressListeners.clear();
            localIngressListeners.clear();
            localPassiveListeners.clear();
            localPositionListeners.clear();

            localMotionDataService.removeMotionListener(this);
            localMotionDataService.removeTimeoutListener(this);

            if (passiveUpdatesEnabled) {
                localMotionMonitor.removeLocationListener(this);
            }

            unregisterWifiScan();

            resetListeners();

            localGeofenceQueue.stop();
            localPositionTimeoutQueue.stop();

            localWakeLock.removeWakeLock(LOG_TAG);
        }
    }

    /**
     * Network attempt timed out. GPS is tried next when it is enabled and a hint is set, or when
     * the failure run is odd. Without a hint this alternates: the first failure tries GPS, the
     * second sleeps, the third tries GPS. Otherwise any pending egresses are flushed and the
     * service sleeps.
     */
    @Override
    public final void onNetworkLocationUpdateTimeout() {
        LocationDataService localGpsProvider = gpsProvider;

        if (localGpsProvider != null) {
            timeoutCount++;
            consecutiveFailures++;

            resetListeners();

            if (localGpsProvider.isEnabled() && (networkHint == 1 || clusterHint == 1 || consecutiveFailures % 2 == 1)) {    // fall back
                // networkTimeout 1 forces the GPS branch in startLocationUpdates.
                networkTimeout = 1;
                startLocationUpdates();
            } else {
                if (networkHint == 1) {
                    flushEgressLocations(); // flush ingress results to egress
                }

                scheduleNextUpdate();
            }
        }
    }

    /**
     * GPS attempt failed: count the timeout, resolve pending egresses if a retry was under way,
     * then back off.
     */
    @Override
    public final void onLocationUpdateTimeout() {
        timeoutCount++;

        resetListeners();

        if (networkHint == 1) {
            flushEgressLocations(); // flush ingress results to egress
        }

        scheduleNextUpdate();
    }

    /**
     * The motion check gave no answer in time, so the service assumes activity and starts an
     * attempt.
     */
    @Override
    public final void onTimeout() {
        SignificantMotionDataService localMotionDataService = motionDataService;

        if (localMotionDataService != null) {
            localMotionDataService.removeMotionListener(this); // unregister
            localMotionDataService.removeTimeoutListener(this);

            notifyClusterStateListeners(true);

            postAction(0, null);
        }
    }

    /**
     * Unregisters only from the provider that locationMode says is active and cancels any pending
     * position timeout, so no late callback reaches a finished attempt.
     */
    final void resetListeners() {
        NetworkLocationDataService localNetworkProvider = networkProvider;
        LocationDataService localGpsProvider = gpsProvider;
        DelayedTaskScheduler localPositionTimeoutQueue = positionTimeoutQueue;

        if (localNetworkProvider != null && localGpsProvider != null && localPositionTimeoutQueue != null) {
            if (locationMode == 0) {
                localNetworkProvider.removeLocationListener(this);
                localNetworkProvider.removeUpdateTimeoutListener(this);
            } else if (locationMode == 1) {
                localGpsProvider.removeLocationListener(this);
                localGpsProvider.removeUpdateTimeoutListener(this);
            }

            localPositionTimeoutQueue.cancelAll();
        }
    }

    final void unregisterWifiScan() {
        WifiScanDataService localWifiScanner = wifiScanner;

        if (localWifiScanner != null) {
            localWifiScanner.removeScanListener(this);
        }
    }

    /**
     * Compares the previous scan with this one. Each stored access point, keyed by BSSID or by
     * SSID when the BSSID is blank, counts as a hit if it appears in the new list. The buffer is
     * then replaced with the new results.
     */
    @Override
    public final void onScanResults(List<WifiScanResult> scanResults) {
        Queue<WifiScanResult> localWifiScanBuffer = wifiScanBuffer;
        AtomicInteger localScanRequired = scanRequired;

        if (localWifiScanBuffer != null && localScanRequired != null) {
            int n = 0;
            int hits = 0;
            int numScanResults = scanResults.size();

            synchronized (localWifiScanBuffer) {
                for (Iterator<WifiScanResult> it = localWifiScanBuffer.iterator(); it.hasNext(); ) {
                    WifiScanResult wifiScanResult = it.next();

                    n++;

                    if (numScanResults > 0) {
                        String bssid = wifiScanResult.bssid;

                        if (bssid == null || bssid.trim().length() == 0) {
                            bssid = wifiScanResult.ssid;
                        }

                        if (bssid != null && bssid.trim().length() > 0) {
                            for (int j = 0; j < numScanResults; j++) {
                                WifiScanResult other = scanResults.get(j);
                                String otherBssid = other.bssid;

                                if (otherBssid == null || otherBssid.trim().length() == 0) {
                                    otherBssid = other.ssid;
                                }

                                if (bssid.equals(otherBssid)) {
                                    hits++;
                                    break;
                                }
                            }
                        }
                    }

                    // Every stored entry is removed as it is checked, so the buffer ends up
                    // holding only the new scan.
                    it.remove();
                }

                for (int i = 0; i < numScanResults; i++) {    // replace
                    WifiScanResult wifiScanResult = scanResults.get(i);

                    localWifiScanBuffer.add(wifiScanResult);
                }
            }

            double percent = n > 0 ? hits * 1d / n : 0;

            new StringBuilder("hits=").append(hits).append(",n=").append(n).append(",%=").append(percent);

            // A change is flagged when there was no previous scan or half or fewer of the old
            // access points remain. Two of four left gives 0.5 and is flagged; three of four gives
            // 0.75 and keeps listening.
            if (n == 0 || (hits * 1d / n <= 0.5)) {
                localScanRequired.set(1);

                unregisterWifiScan();
            }
        }
    }

    /**
     * Drops every reference and shuts down both schedulers. Afterwards the null guards make later
     * callbacks return without effect.
     */
    @Override
    protected final void onRelease() {
        scanRequired = null;
        clusterEngine = null;
        gpsProvider = null;
        config = null;

        if (egressConfidences != null) {
            egressConfidences.clear();
            egressConfidences = null;
        }

        if (clusters != null) {
            if (clusters[0] != null) {
                clusters[0] = null;
            }

            if (clusters[1] != null) {
                clusters[1] = null;
            }

            clusters = null;
        }

        if (lastClusters != null) {
            if (lastClusters[0] != null) {
                lastClusters[0] = null;
            }

            if (lastClusters[1] != null) {
                lastClusters[1] = null;
            }

            lastClusters = null;
        }

        gpsLocation = null;
        networkLocation = null;
        currentLocation = null;
        previousLocation = null;
        networkProvider = null;
        motionMonitor = null;

        if (wifiScanBuffer != null) {
            wifiScanBuffer.clear();
            wifiScanBuffer = null;
        }

        if (egressListeners != null) {
            egressListeners.clear();
            egressListeners = null;
        }

        if (ingressListeners != null) {
            ingressListeners.clear();
            ingressListeners = null;
        }

        if (passiveListeners != null) {
            passiveListeners.clear();
            passiveListeners = null;
        }

        if (positionListeners != null) {
            positionListeners.clear();
            positionListeners = null;
        }

        if (clusterStateListeners != null) {
            clusterStateListeners.clear();
            clusterStateListeners = null;
        }

        gpsTimeoutTask = null;
        networkTimeoutTask = null;

        if (geofenceQueue != null) {
            geofenceQueue.shutdown();
            geofenceQueue = null;
        }

        if (positionTimeoutQueue != null) {
            positionTimeoutQueue.shutdown();
            positionTimeoutQueue = null;
        }

        motionDataService = null;
        wakeLock = null;
        wifiScanner = null;
    }

    /**
     * Receives true when an attempt starts after a Wi-Fi change, motion or a motion timeout, and
     * false when motion reports no movement.
     */
    public interface ClusterStateListener {
        void onClusterStateChanged(boolean active);
    }

    /**
     * Receives confirmed egress events, including those resolved by flushEgressLocations.
     */
    public interface EgressListener {
        void onEgress(ClusterEvent clusterEvent);
    }

    /**
     * Receives ingress events reported by the geofence data service.
     */
    public interface IngressListener {
        void onIngress(ClusterEvent clusterEvent);
    }

    /**
     * Receives one event per cycle listing every qualified breach when passive events are enabled.
     */
    public interface PassiveListener {
        void onPassive(ClusterEvent clusterEvent);
    }

    /**
     * Receives the nearest breach after each processed fix, or null when no geofence qualified.
     */
    public interface PositionListener {
        void onPosition(GeofenceBreach breach);
    }
}
