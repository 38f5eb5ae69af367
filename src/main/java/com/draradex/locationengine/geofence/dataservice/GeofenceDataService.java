/*
 * Mirrors the manager's geofences in an index keyed by quadkey and, for each location fix, decides
 * which geofences the device has entered or left. Manager change events reach it through
 * DataServiceListener, which posts them as actions; handleAction later applies them to the index
 * through this class's own listener methods. updateLocation combines the geofences already
 * ingressing with those indexed in the 3x3 block of zoom-15 tiles around the fix. It builds one
 * GeofenceBreach per distinct key and refills the breaches queue and the ingress queue from the
 * results. Lifecycle order matters: loadClients supplies the manager, onStart builds the index and
 * tile holder and subscribes, onStop empties state and unsubscribes, and onRelease nulls the
 * fields so later calls return null or false or do nothing.
 */
package com.draradex.locationengine.geofence.dataservice;

import com.draradex.geo.Tile3D;
import com.draradex.geo.TileMath;
import com.draradex.locationengine.core.EngineServices;
import com.draradex.locationengine.geofence.GeofenceContext;
import com.draradex.locationengine.geofence.GeofenceManager;
import com.draradex.locationengine.core.geofence.model.ClusterKey;
import com.draradex.locationengine.core.geofence.model.Geofence2;
import com.draradex.locationengine.core.geofence.model.GeofenceBreach;
import com.draradex.locationengine.core.location.LocationFix;
import com.draradex.locationengine.core.service.BaseService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The geofence data service is responsible for storing a list of active geofences and calculating
 * a new list of ingressing geofences as new locations are reported by the location engine.
 *
 */
public final class GeofenceDataService extends BaseService implements GeofenceManager.GeofenceListener {

    private static final String TAG = "GeofenceDataService";

    //
    // inner classes
    //

    /**
     * Callback listener that posts geofence added, removed and updated events to the data service.
     */
    static final class DataServiceListener implements GeofenceManager.GeofenceListener {

        //
        // properties
        //

        /**
         * Outer data service.
         */
        GeofenceDataService dataService;

        //
        // constructor
        //

        /**
         * Create the data service listener.
         * @param dataService outer data service.
         */
        DataServiceListener(GeofenceDataService dataService) {
            // Cleared to null by onRelease(), after which events from the manager are dropped
            // instead of posted to a released service.
            this.dataService = dataService;
        }


        //
        // GeofenceListener methods
        //

        @Override
        public final void onGeofenceAdded(Geofence2 geofence) {
            // Reads the field once into a local, so an onRelease() that sets it to null between
            // the check and the post cannot cause a null dereference.
            GeofenceDataService pdataService = dataService;
            if (pdataService != null) {
                // Posting queues the change for handleAction instead of touching the index on the
                // manager's notifying thread.
                pdataService.postAction(GeofenceDataService.EVENT_GEOFENCE_ADDED, geofence);
            }
        }


        /**
         * Same null-guarded posting as onGeofenceAdded, using the removed event code.
         */
        @Override
        public final void onGeofenceRemoved(Geofence2 geofence) {
            GeofenceDataService pdataService = dataService;
            if (pdataService != null) {
                pdataService.postAction(GeofenceDataService.EVENT_GEOFENCE_REMOVED, geofence);
            }
        }


        /**
         * Same null-guarded posting as onGeofenceAdded, using the updated event code.
         */
        @Override
        public final void onGeofenceUpdated(Geofence2 geofence) {
            GeofenceDataService pdataService = dataService;
            if (pdataService != null) {
                pdataService.postAction(GeofenceDataService.EVENT_GEOFENCE_UPDATED, geofence);
            }
        }
    }


    //
    // fields
    //

    private static final int EVENT_GEOFENCE_ADDED    = 0;
    /**
     * These codes are shared by the postAction calls in DataServiceListener and the switch in
     * handleAction, so each must stay distinct.
     */
    private static final int EVENT_GEOFENCE_REMOVED  = 1;
    private static final int EVENT_GEOFENCE_UPDATED  = 2;

    /**
     * The radii are stored as raw double bits in AtomicLong. updateLocation writes them, and
     * checkEgress and getBreachesNear read them. The starting values 0.25 and 2.32 apply until the
     * first updateLocation call.
     */
    AtomicLong ingressRadiusBits = new AtomicLong(Double.doubleToLongBits(0.25));
    AtomicLong egressRadiusBits = new AtomicLong(Double.doubleToLongBits(2.32));

    /**
     * Orders breaches by ascending sortKey, so getBreachesNear lists the smallest sortKey first.
     * Double.compare places NaN after every other value.
     */
    Comparator<GeofenceBreach> breachComparator = new Comparator<GeofenceBreach>() {

                @Override
                public final int compare(final GeofenceBreach parg1, final GeofenceBreach parg2) {
                    double r1 = parg1.sortKey;
                    double r2 = parg2.sortKey;
                    return Double.compare(r1, r2);
                }
            };

    /**
     * Registered with the manager in onStart and removed in onStop. onRelease clears its back
     * reference, so any later manager notifications are dropped.
     */
    DataServiceListener listenerBridge = new DataServiceListener(this);

    /** Map of all geofences using quadkey as key and a list of geofences in a given cell. **/
    Map<String, List<Geofence2>> quadkeyIndex = new ConcurrentHashMap<>();

    /** Queue of all geofences currently ingressing (near enough to the current location). **/
    Queue<Geofence2> ingressGeofences = new ConcurrentLinkedQueue<>();

    /** Queue of the geofences checked against the last location fix. **/
    public Queue<Geofence2> breaches = new ConcurrentLinkedQueue<>();

    /** Manager containing the geofences. **/
    GeofenceManager geofenceManager;

    /** Last location fix. **/
    public LocationFix currentLocation;

    /** Object for holding resulting (quadkey) tile from location. **/
    Tile3D tileResult;


    //
    // methods
    //

    /**
     * Check whether a particular geofence (by key) is egressing from the current location.
     *
     * @param gk geofence key to check for egressing location.
     * @return the breach if egressing, otherwise returns null.
     */
    public final GeofenceBreach checkEgress(ClusterKey gk) {
        // Finds the ingressing geofence with key gk under the queue lock and builds a breach from
        // currentLocation using the stored radii. If the breach reports egressing, the geofence
        // leaves the ingress queue, is flagged egressed and the breach is returned. Otherwise it
        // stays ingressing and null is returned. The method also returns null when the key is not
        // ingressing or after onRelease().
        Queue<Geofence2> pingressGeofences = ingressGeofences;
        LocationFix plocation = currentLocation;
        AtomicLong pingressRadiusBits = ingressRadiusBits;
        AtomicLong pegressRadiusBits = egressRadiusBits;
        if ((pingressGeofences != null) && (pingressRadiusBits != null) && (pegressRadiusBits != null)) {
            synchronized (pingressGeofences) {
                for (Iterator<Geofence2> it = pingressGeofences.iterator(); it.hasNext(); ) {
                    Geofence2 geofence = it.next();
                    ClusterKey pgk = geofence.getKey();
                    if (gk.equals(pgk)) {
                        GeofenceBreach geofenceBreach = new GeofenceBreach(geofence, plocation,
                                    Double.longBitsToDouble(pingressRadiusBits.get()), Double.longBitsToDouble(pegressRadiusBits.get()));
                        if (geofenceBreach.egressing) {
                            it.remove();

                            geofence.ingressed = false;
                            geofence.egressed = true;

                            return geofenceBreach;
                        } else {
                            new StringBuilder().append("trigger false egress cancelled:").append(gk);
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Searches the 3x3 tile block around the fix at zoom 15, then 13, 11 … 1, stopping at the
     * first zoom that yields any breach; for example, empty at 15 and hits at 13 returns only the
     * zoom-13 results. Null after onRelease().
     */
    public final List<GeofenceBreach> getBreachesNear(LocationFix plocation) {
        AtomicLong pingressRadiusBits = ingressRadiusBits;
        AtomicLong pegressRadiusBits = egressRadiusBits;
        Map<String, List<Geofence2>> pquadkeyIndex = quadkeyIndex;
        Comparator<GeofenceBreach> pbreachComparator = breachComparator;
        if ((pingressRadiusBits != null) && (pegressRadiusBits != null) && (pquadkeyIndex != null) && (pbreachComparator != null)) {

            List<GeofenceBreach> result = new ArrayList<>();

            // The radii are the values last stored by updateLocation, or the starting values if it
            // has not run yet.
            double pingressRadius = Double.longBitsToDouble(pingressRadiusBits.get());
            double pegressRadius = Double.longBitsToDouble(pegressRadiusBits.get());
            Tile3D presult = new Tile3D();

            int zoom = 15;
            // zoom runs 15, 13, 11, 9, 7, 5, 3, 1; after 1 it becomes -1 and the loop ends, so at
            // most eight zoom levels are searched.
            while ((result.isEmpty()) && (zoom > 0)) {
                TileMath.toTile(plocation.latitude, plocation.longitude, zoom, presult);
                int startTileX = presult.x;
                int startTileY = presult.y;
                for (int tileX = startTileX - 1; tileX <= startTileX + 1; tileX++) {
                    for (int tileY = startTileY - 1; tileY <= startTileY + 1; tileY++) {
                        String quadkey = TileMath.tileToQuadKey(tileX, tileY, zoom);
                        Set<String> quadkeys = pquadkeyIndex.keySet();
                        // Locks the map object, the same monitor that onGeofenceAdded,
                        // onGeofenceRemoved and onGeofenceUpdated take, so the index is not edited
                        // while its keys are scanned.
                        synchronized (pquadkeyIndex) {
                            for (String quadkeyX : quadkeys) {
                                // A quadkey's child cells all begin with it, so a prefix match
                                // sweeps in every indexed cell inside this tile. At coarser zooms
                                // one tile key therefore covers many finer index keys.
                                if (quadkeyX.startsWith(quadkey)) {
                                    List<Geofence2> geofenceList = pquadkeyIndex.get(quadkeyX);
                                    int numGeofenceList = (geofenceList != null) ? geofenceList.size() : 0;
                                    if (numGeofenceList > 0) {
                                        new StringBuilder().append("quadkey=").append(quadkeyX).append(",numGeofenceList=").append(numGeofenceList);
                                        for (int i = 0; i < numGeofenceList; i++) {
                                            Geofence2 geofence = geofenceList.get(i);

                                            GeofenceBreach geofenceBreach = new GeofenceBreach(geofence, plocation,
                                                    pingressRadius,
                                                    pegressRadius);
                                            result.add(geofenceBreach);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                zoom -= 2;
            }

            // Sorting happens once, after the last zoom searched, so results are ordered together
            // rather than tile by tile.
            Collections.sort(result, pbreachComparator);
            return result;
        }
        return null;
    }


    /**
     * Synchronized on the service, so two fixes cannot interleave. The ingress radius is reset to
     * 0.25 on every call, while pegressRadius is stored for later checkEgress and getBreachesNear
     * calls. Returns the shared breaches queue itself, refilled with each distinct geofence
     * checked against this fix. Before onStart or after onStop, tileResult is null and the queue
     * is returned unchanged; after onRelease the return value is null.
     */
    public final synchronized Queue<Geofence2> updateLocation(LocationFix plocation, double pegressRadius) {
        AtomicLong pingressRadiusBits = ingressRadiusBits;
        AtomicLong pegressRadiusBits = egressRadiusBits;
        Tile3D ptile = tileResult;
        Queue<Geofence2> presult = breaches;
        Map<String, List<Geofence2>> pquadkeyIndex = quadkeyIndex;
        Queue<Geofence2> pingressGeofences = ingressGeofences;
        if ((pingressRadiusBits != null) && (pegressRadiusBits != null) && (ptile != null) && (presult != null) &&
            (pquadkeyIndex != null) && (pingressGeofences != null)) {

            double pingressRadius = 0.25;
            pingressRadiusBits.set(Double.doubleToLongBits(pingressRadius));
            pegressRadiusBits.set(Double.doubleToLongBits(pegressRadius));
            currentLocation = plocation;

            List<Geofence2> geofenceList = new ArrayList<>();

            // add all ingressing geofences
            synchronized (pingressGeofences) {
                // Geofences that are already ingressing are checked first, even when they lie
                // outside the nearby tiles, so that moving far away can still be detected as an
                // egress.
                for (Geofence2 geofence : pingressGeofences) {
                    geofenceList.add(geofence);
                }
            }

            // Only the zoom-15 tile containing the fix and its eight neighbours are looked up,
            // each by exact key.
            TileMath.toTile(plocation.latitude, plocation.longitude, 15, ptile);
            int startTileX = ptile.x;
            int startTileY = ptile.y;
            int zoom = ptile.z;

            for (int tileX = startTileX - 1; tileX <= startTileX + 1; tileX++) {
                for (int tileY = startTileY - 1; tileY <= startTileY + 1; tileY++) {
                    String quadkey = TileMath.tileToQuadKey(tileX, tileY, zoom);
                    List<Geofence2> geofenceList2= pquadkeyIndex.get(quadkey);
                    int numGeofenceList = (geofenceList2 != null) ? geofenceList2.size() : 0;
                    if (numGeofenceList > 0) {
                        new StringBuilder().append("quadkey=").append(quadkey).append(",numGeofenceList=").append(numGeofenceList);
                        geofenceList.addAll(geofenceList2);
                    }
                }
            }

            // egressMatch collects the keys to drop from the ingress queue; they are removed only
            // after every breach has been built, under the ingress lock.
            Set<ClusterKey> usedGks = new HashSet<>();
            Set<ClusterKey> egressMatch = new HashSet<>();
            synchronized (presult) {
                // Cleared before refilling, so the queue reflects only the latest fix.
                presult.clear();
                int numGeofenceList = geofenceList.size();
                for (int i = 0; i < numGeofenceList; i++) {
                    Geofence2 geofence = geofenceList.get(i);

                    ClusterKey gk = geofence.getKey();
                    if (usedGks.add(gk)) {
                        // don't check a geofence more than once (might get duplicates when scanning neighbouring
                        // tiles)

                        GeofenceBreach geofenceBreach = new GeofenceBreach(geofence, plocation, 0.25, pegressRadius);
                        new StringBuilder().append("geofenceBreach=").append(geofenceBreach);

                        // remember the latest breach
                        geofence.lastBreach = geofenceBreach;

                        // Both flags are reset on every checked geofence. Only a new ingress in
                        // this fix sets ingressed, and only the removal below sets egressed. A
                        // geofence that was already in the ingress queue and is still ingressing
                        // therefore ends with both flags false.
                        geofence.ingressed = false;
                        geofence.egressed = false;

                        // Three cases follow. An ingressing breach adds the geofence to the
                        // ingress queue, and an egressing one marks it for removal. A breach with
                        // dwell 0 whose distance exactly equals its ingressRadius is also treated
                        // as an ingress.
                        if (geofenceBreach.ingressing) {
                            if (tryAddIngress(geofence)) {
                                geofence.ingressed = true;
                            }
                        } else if (geofenceBreach.egressing) {
                            // remove from ingress geofences below
                            egressMatch.add(gk);
                        } else if (geofenceBreach.dwell == 0.0d && geofenceBreach.distance == geofenceBreach.ingressRadius) {
                            // queue geofence to show ingress is made
                            if (tryAddIngress(geofence)) {
                                geofence.ingressed = true;
                            }
                        }

                        // add geofence to collection
                        presult.add(geofence);
                    }
                }
            }

            // update ingress geofences
            synchronized (pingressGeofences) {
                // Only geofences already in the ingress queue can be removed here. An egressing
                // geofence that is not in the queue appears only in breaches, with egressed left
                // false.
                for (Iterator<Geofence2> it = pingressGeofences.iterator(); it.hasNext(); ) {
                    Geofence2 geofence = it.next();
                    if (egressMatch.contains(geofence.getKey())) {
                        geofence.egressed = true;
                        it.remove();
                    }
                }
            }
        }
        return presult;
    }


    /**
     * Adds the geofence under the ingress lock only when no geofence with an equal key is present,
     * and returns true only in that case. Returns false when the key is already present or after
     * onRelease(). The early return inside the synchronized block still releases the lock.
     */
    private boolean tryAddIngress(Geofence2 geofence) {
        Queue<Geofence2> pingressGeofences = ingressGeofences;
        if (pingressGeofences != null) {
            boolean result = false;
            ClusterKey gk = geofence.getKey();
            synchronized (pingressGeofences) {
                for (Geofence2 geofence2 : pingressGeofences) {
                    ClusterKey gkr = geofence2.getKey();
                    if (gk.equals(gkr)) {
                        return false;
                    }
                }
                pingressGeofences.add(geofence);
                result = true;
            }
            return result;
        }
        return false;
    }


    //
    // BaseService methods
    //

    @Override
    protected final void handleAction(int pwhat, Object parg1) {
        // Applies the manager events posted by DataServiceListener. The casts rely on each code
        // being posted with a Geofence2, and unknown codes are ignored.
        switch (pwhat) {
            case EVENT_GEOFENCE_ADDED:
                onGeofenceAdded((Geofence2)parg1);
                break;
            case EVENT_GEOFENCE_REMOVED:
                onGeofenceRemoved((Geofence2)parg1);
                break;
            case EVENT_GEOFENCE_UPDATED:
                onGeofenceUpdated((Geofence2)parg1);
                break;
        }
    }


    @Override
    protected final void loadClients(EngineServices pcontext) {
        // The service must be attached with a GeofenceContext; the manager is taken from it for
        // onStart and onStop.
        GeofenceContext globalContext = (GeofenceContext)pcontext;
        geofenceManager = globalContext.geofenceManager;
    }


    @Override
    protected final void onStart(Map state) {
        // Builds the quadkey index from the manager's current geofences and restores ingress state
        // from the state entry "ingressGeofenceKeys", a list of ClusterKey, when one is present.
        GeofenceManager pgeofenceManager = geofenceManager;
        Map<String, List<Geofence2>> pquadkeyIndex = quadkeyIndex;
        Queue<Geofence2> pingressGeofences = ingressGeofences;
        DataServiceListener plistener = listenerBridge;
        if ((pgeofenceManager != null) && (pquadkeyIndex != null) && (pingressGeofences != null) && (plistener != null)) {
            // The tile holder is created here; updateLocation does nothing until onStart has
            // run.
            tileResult = new Tile3D();
            Queue<Geofence2> geofences = pgeofenceManager.getGeofences();
            if (geofences != null) {
                // A geofence whose key appears in the saved list is flagged ingressed and placed
                // straight into the ingress queue, without any breach check.
                List<ClusterKey> ingressGks = (state != null) ? (List<ClusterKey>) state.get("ingressGeofenceKeys") : null;
                for (Geofence2 geofence : geofences) {
                    ClusterKey gk = geofence.getKey();
                    // Uses the same TileMath.toQuadKey call on the geofence coordinates as the
                    // onGeofenceAdded, onGeofenceRemoved and onGeofenceUpdated methods.
                    String quadkey = TileMath.toQuadKey(geofence.latitude, geofence.longitude);
                    List<Geofence2> geofenceList = pquadkeyIndex.get(quadkey);
                    if (geofenceList == null) {
                        geofenceList = new ArrayList<>();
                        pquadkeyIndex.put(quadkey, geofenceList);
                    }
                    geofenceList.add(geofence);
                    new StringBuilder().append(quadkey).append("->").append(geofence);

                    if (ingressGks != null) {
                        for (ClusterKey k : ingressGks) {
                            if (gk.equals(k)) {
                                geofence.ingressed = true;
                                pingressGeofences.add(geofence);
                                new StringBuilder().append("adding saved ingress:").append(k);
                                break;
                            }
                        }
                    }
                }
            }
            // add data service as listener
            pgeofenceManager.addListener(plistener);
        }
    }


    @Override
    protected final void onRelease() {
        // Clears the collections and then sets every field to null. Each method checks these
        // fields, so calls after release take their null, false or no-op paths. Setting the
        // bridge's back reference to null makes later manager notifications be dropped instead of
        // posted.
        ingressRadiusBits = null;
        egressRadiusBits = null;
        breachComparator = null;
        geofenceManager = null;
        DataServiceListener plistenerBridge = listenerBridge;
        if (plistenerBridge != null) {
            plistenerBridge.dataService = null;
            listenerBridge = null;
        }
        Map<String, List<Geofence2>> pindex = quadkeyIndex;
        if (pindex != null) {
            pindex.clear();
            quadkeyIndex = null;
        }
        currentLocation = null;
        Queue<Geofence2> pqueue = ingressGeofences;
        if (pqueue != null) {
            pqueue.clear();
            ingressGeofences = null;
        }
        pqueue = breaches;
        if (pqueue != null) {
            pqueue.clear();
            breaches = null;
        }
        tileResult = null;
    }


    @Override
    protected final void onStop(Map state) {
        // Acts only while every field is still allocated, which is not the case after onRelease().
        // Once the listener is removed, the index stops following the manager, so onStart has to
        // rebuild it.
        Map<String, List<Geofence2>> pindex = quadkeyIndex;
        Queue<Geofence2> preserve = breaches;
        Queue<Geofence2> psaved = ingressGeofences;
        GeofenceManager manager = geofenceManager;
        DataServiceListener plistener = listenerBridge;
        if ((pindex != null) && (preserve != null) && (psaved != null) && (manager != null) && (plistener != null)) {
            // Unlike onRelease(), fields stay allocated so onStart can rebuild the index;
            // tileResult becomes null, which makes updateLocation a no-op until then.
            pindex.clear();
            preserve.clear();

            psaved.clear();

            currentLocation = null;
            tileResult = null;

            manager.removeListener(plistener);
        }
    }


    //
    // GeofenceManagerListener methods
    //

    @Override
    public final void onGeofenceAdded(Geofence2 geofence) {
        // Runs through handleAction. Under the map lock it looks for the geofence's quadkey among
        // the map keys. If that cell exists, the geofence is appended unless an equal key is
        // already in it; otherwise a new one-element list is stored. Equal keys filed in other
        // cells are not checked here.
        Map<String, List<Geofence2>> pquadkeyIndex = quadkeyIndex;
        if (pquadkeyIndex != null) {
            ClusterKey gk = geofence.getKey();
            String quadkey = TileMath.toQuadKey(geofence.latitude, geofence.longitude);
            Set<String> keys = pquadkeyIndex.keySet();
            synchronized (pquadkeyIndex) {
                boolean found = false;
                for (String quadkeyx : keys) {
                    // add geofence to map
                    if (quadkey.equals(quadkeyx)) {
                        List<Geofence2> geofenceList = pquadkeyIndex.get(quadkeyx);
                        int numGeofences = geofenceList.size();
                        for (int i = 0; i < numGeofences; i++) {
                            ClusterKey gkx = geofenceList.get(i).getKey();
                            if (gk.equals(gkx)) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            geofenceList.add(geofence);
                        }
                        // Set to true after any cell match, so a matching cell is never replaced
                        // by the new list below.
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    List<Geofence2> geofenceList = new ArrayList<>();
                    geofenceList.add(geofence);
                    pquadkeyIndex.put(quadkey, geofenceList);
                }
            }
        }
    }


    @Override
    public final void onGeofenceRemoved(Geofence2 geofence) {
        // Removes the first entry with an equal key from the cell for the geofence's coordinates.
        // The loop condition stops scanning keys once one entry has been removed. Only when
        // something was removed is the same key also dropped from breaches and from the ingress
        // queue.
        Map<String, List<Geofence2>> pquadkeyIndex = quadkeyIndex;
        Queue<Geofence2> preserve = breaches;
        Queue<Geofence2> psaved = ingressGeofences;
        if ((pquadkeyIndex != null) && (preserve != null) && (psaved != null)) {
            ClusterKey gk = geofence.getKey();
            String quadkey = TileMath.toQuadKey(geofence.latitude, geofence.longitude);
            int removedCount = 0;
            Set<String> keys = pquadkeyIndex.keySet();
            synchronized (pquadkeyIndex) {
                for (Iterator<String> it = keys.iterator(); it.hasNext() && removedCount == 0; ) {
                    String quadkeyx = it.next();
                    // remove geofence from map
                    if (quadkey.equals(quadkeyx)) {
                        List<Geofence2> geofenceList = pquadkeyIndex.get(quadkeyx);
                        int numGeofences = geofenceList.size();
                        for (int i = 0; i < numGeofences; i++) {
                            ClusterKey gkx = geofenceList.get(i).getKey();
                            if (gk.equals(gkx)) {
                                geofenceList.remove(i);
                                removedCount++;
                                break;
                            }
                        }
                    }
                    // removedCount rises only in the matching branch, so quadkeyx is the matched
                    // cell here. Removing through the key-set iterator deletes the map entry
                    // itself.
                    if ((removedCount > 0) && (pquadkeyIndex.get(quadkeyx).size() == 0)) {
                        // remove the keyed list if empty
                        it.remove();
                    }
                }
            }

            if (removedCount > 0) {
                synchronized (preserve) {
                    for (Iterator<Geofence2> it = preserve.iterator(); it.hasNext(); ) {
                        Geofence2 evt = it.next();
                        if (gk.equals(evt.getKey())) {
                            it.remove();
                            break;
                        }
                    }
                }

                synchronized (psaved) {
                    for (Iterator<Geofence2> it = psaved.iterator(); it.hasNext(); ) {
                        Geofence2 evt = it.next();
                        if (gk.equals(evt.getKey())) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
    }


    @Override
    public final void onGeofenceUpdated(Geofence2 geofence) {
        // Looks in every cell for a stored geofence with an equal key. If the new coordinates map
        // to the same cell, canUpdate is called on the incoming geofence with the stored one, and
        // the list entry stays in place. Otherwise the stored geofence is removed and the incoming
        // one is added, which files it under its new cell.
        Map<String, List<Geofence2>> pquadkeyIndex = quadkeyIndex;
        if (pquadkeyIndex != null) {
            ClusterKey gk = geofence.getKey();
            String quadkey = TileMath.toQuadKey(geofence.latitude, geofence.longitude);
            Set<String> keys = pquadkeyIndex.keySet();
            synchronized (pquadkeyIndex) {
                geofence:
                for (String quadkeyx : keys) {
                    List<Geofence2> geofenceList = pquadkeyIndex.get(quadkeyx);
                    int numGeofences = geofenceList.size();
                    for (int i = 0; i < numGeofences; i++) {
                        Geofence2 geofence2 = geofenceList.get(i);
                        ClusterKey gkx = geofence2.getKey();
                        if (gk.equals(gkx)) {
                            if (quadkey.equals(quadkeyx)) {
                                geofence.canUpdate(geofence2);
                            } else {
                                // move geofence to new tile
                                onGeofenceRemoved(geofence2);
                                onGeofenceAdded(geofence);
                            }

                            break geofence;
                        }
                    }
                }
            }
        }
    }


    /**
     * Whether the geofence is already set to ingressing by the manager.
     * @param pgeofence geofence to check whether ingressing.
     * @return true if already ingressing otherwise false is returned.
     */
    public final boolean isIngressing(Geofence2 pgeofence) {
        // Compares by key rather than identity, so a different Geofence2 instance with the same
        // key counts as ingressing. Returns false after onRelease().
        boolean result = false;
        Queue<Geofence2> pingressGeofences = ingressGeofences;
        if (pingressGeofences != null) {
            ClusterKey pgk = pgeofence.getKey();
            synchronized (pingressGeofences) {
                for (Geofence2 geofence : pingressGeofences) {
                    ClusterKey gk = geofence.getKey();
                    if (pgk.equals(gk)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }


    /**
     * Add geofence to set as ingressing, if not already set.
     * @param pgeofence geofence to set as ingressing.
     */
    public final void addIngress(Geofence2 pgeofence) {
        // Like tryAddIngress, but it also clears egressed on a newly added geofence and returns
        // nothing. When the key is already present, the queue and both flags are left untouched.
        // Unlike updateLocation, it does not set ingressed.
        Queue<Geofence2> pingressGeofences = ingressGeofences;
        if (pingressGeofences != null) {
            boolean found = false;
            ClusterKey pgk = pgeofence.getKey();
            synchronized (pingressGeofences) {
                for (Geofence2 geofence : pingressGeofences) {
                    ClusterKey gk = geofence.getKey();
                    if (pgk.equals(gk)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    pingressGeofences.add(pgeofence);
                    pgeofence.egressed = false;
                }
            }
        }
    }


    //
    // constructor
    //

    public GeofenceDataService() {
        // TAG is passed to BaseService.
        super(TAG);
    }

}
