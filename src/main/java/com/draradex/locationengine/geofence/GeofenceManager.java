/*
 * Keeps an in-memory collection of geofences, each unique by its ClusterKey, and passes added,
 * removed and updated notifications to registered listeners. Both the geofence queue and the
 * listener queue are ConcurrentLinkedQueue instances created in the constructor. The add and
 * remove methods lock the queue object itself, so the key check and the following change happen as
 * one step. Notifications are sent after the geofence lock is released, while the listener lock is
 * held, and an exception from one listener is logged without stopping the others. After dispose()
 * both fields are null, and each method then does nothing or returns null or zero.
 */
package com.draradex.locationengine.geofence;

import com.draradex.locationengine.core.Disposable2;
import com.draradex.locationengine.core.geofence.model.ClusterKey;
import com.draradex.locationengine.core.geofence.model.Geofence2;
import com.draradex.locationengine.util.CollectionUtil;
import com.draradex.logging.ErrorLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Manager for storing geofences in memory.
 * Register as a geofence listener to receive onGeofenceAdded(), onGeofenceRemoved() and onGeofenceUpdated() events.
 *
 */
public class GeofenceManager implements Disposable2 {

    //
    // fields
    //

    /**
     * Queue of geofences.
     */
    Queue<Geofence2> geofences;

    /**
     * Queue of geofence listeners.
     */
    Queue<GeofenceListener> listeners;


    /**
     * Listener for feedback from the geofence manager.
     */
    public interface GeofenceListener {
        /**
         * Called when a new geofence added to the manager.
         * @param geofence new geofence added.
         */
        public abstract void onGeofenceAdded(Geofence2 geofence);

        /**
         * Called when a geofence is removed from the manager.
         * @param geofence geofence removed.
         */
        public abstract void onGeofenceRemoved(Geofence2 geofence);

        /**
         * Called when a geofence is updated in the manager.
         * @param geofence geofence updated.
         */
        public abstract void onGeofenceUpdated(Geofence2 geofence);
    }

    //
    // methods
    //

    /**
     * Retrieve the geofences.
     * @return queue of manager's geofences.
     */
    public Queue<Geofence2> getGeofences() {
        // Returns the live queue itself rather than a copy, so callers see later additions and
        // removals; null after dispose().
        Queue<Geofence2> result = geofences;
        if (result != null) {
            return result;
        }
        return null;
    }


    /**
     * Scans the queue under its lock and compares keys with equals, returning the first match. gk
     * must be non-null because equals is called on it. Returns null when no key matches or after
     * dispose().
     */
    public Geofence2 getGeofence(ClusterKey gk) {
        Queue<Geofence2> pgeofences = geofences;
        if (pgeofences != null) {
            synchronized (pgeofences) {
                for (Geofence2 geofence : pgeofences) {
                    ClusterKey gkr = geofence.getKey();
                    if (gk.equals(gkr)) {
                        return geofence;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Collects geofences whose tag equals the argument into a new list. tag must be non-null, and
     * a geofence with a null tag never matches. The scan takes no lock and relies on the
     * concurrent queue's weakly consistent iterator. Returns an empty list when nothing matches
     * and null after dispose().
     */
    public List<Geofence2> getGeofencesByTag(String tag) {
        Queue<Geofence2> pgeofences = geofences;
        if (pgeofences != null) {
            List<Geofence2> geofences = new ArrayList<>();
            for (Geofence2 geofence : pgeofences) {
                if (tag.equals(geofence.tag)) {
                    geofences.add(geofence);
                }
            }
            return geofences;
        }
        return null;
    }


    /**
     * Dispose and release the manager.
     */
    @Override
    public final void dispose() {
        // Each queue is cleared and then set to null. Every other method copies the field to a
        // local and checks it for null, which is how they become no-ops afterwards.
        Queue<Geofence2> pgeofences = geofences;
        if (pgeofences != null) {
            pgeofences.clear();
            geofences = null;
        }
        Queue<GeofenceListener> plisteners = listeners;
        if (plisteners != null) {
            plisteners.clear();
            listeners = null;
        }
    }


    /**
     * Add a geofence listeners.
     * @param listener listener to add.
     */
    public final void addListener(GeofenceListener listener) {
        // Registration is silently ignored after dispose() because the listener queue is null.
        Queue<GeofenceListener> plisteners = listeners;
        if (plisteners != null) {
            synchronized (plisteners) {
                CollectionUtil.addIfAbsent(plisteners, listener);
            }
        }
    }


    /**
     * Add geofence to the manager.
     *
     * @param geofence geofence to add.
     */
    public void addGeofence(Geofence2 geofence) {
        new StringBuilder().append("adding geofence:").append(geofence);
        Queue<Geofence2> pgeofences = geofences;
        if (pgeofences != null) {
            // Starts true and becomes false when a geofence with an equal key is already stored. A
            // duplicate key therefore neither replaces the stored geofence nor triggers
            // onGeofenceAdded.
            boolean added = true;
            ClusterKey gk = geofence.getKey();
            synchronized (pgeofences) {
                for (Geofence2 geofence2 : pgeofences) {
                    ClusterKey gkr = geofence2.getKey();
                    if (gk.equals(gkr)) {
                        added = false;
                        break;
                    }
                }
                if (added) {
                    pgeofences.add(geofence);
                }
            }
            // Listeners are notified only after the geofence lock has been released.
            if (added) {
                notifyAdded(geofence);
            }
        }
    }


    /**
     * Count the number of geofences in the manager with the given tag.
     * @return number of geofences in manager with the tag.
     */
    public int countGeofences(String tag) {
        // Uses the same tag rule as getGeofencesByTag and returns 0 after dispose().
        Queue<Geofence2> pgeofences = geofences;
        int result = 0;
        if (pgeofences != null) {
            for (Geofence2 geofence : pgeofences) {
                if (tag.equals(geofence.tag)) {
                    result++;
                }
            }
        }
        return result;
    }


    /**
     * Remove a geofence listener.
     * @param listener listener to remove.
     */
    public final void removeListener(GeofenceListener listener) {
        Queue<GeofenceListener> plisteners = listeners;
        if (plisteners != null) {
            synchronized (plisteners) {
                CollectionUtil.removeByIdentity(plisteners, listener);
            }
        }
    }


    /**
     * Remove geofence from manager.
     *
     * @param geofence geofence to remove.
     */
    public void removeGeofence(Geofence2 geofence) {
        new StringBuilder().append("removing geofence:").append(geofence);
        Queue<Geofence2> pgeofences = geofences;
        if (pgeofences != null) {
            // Only the first stored geofence with an equal key is removed. Listeners receive the
            // argument that was passed in, not the stored instance, and they are not called when
            // no key matched.
            boolean removed = false;
            ClusterKey gk = geofence.getKey();
            synchronized (pgeofences) {
                for (Iterator<Geofence2> it = pgeofences.iterator(); it.hasNext(); ) {
                    Geofence2 geofence2 = it.next();
                    ClusterKey gkr = geofence2.getKey();
                    if (gk.equals(gkr)) {
                        it.remove();
                        removed = true;
                        break;
                    }
                }
            }
            if (removed) {
                notifyRemoved(geofence);
            }
        }
    }


    /**
     * Update a geofence. A matching geofence key must exist in the manager.
     * @param geofence geofence to update.
     */
    public void updateGeofence(Geofence2 geofence) {
        new StringBuilder().append("updating geofence:").append(geofence);
        Queue<Geofence2> pgeofences = geofences;
        if (pgeofences != null) {
            // Notifies listeners only when a stored geofence has an equal key and canUpdate,
            // called on the argument with the stored geofence, returns true. The queue is left as
            // it is, and listeners receive the argument.
            boolean updated = false;
            ClusterKey gk = geofence.getKey();
            synchronized (pgeofences) {
                for (Geofence2 geofence2 : pgeofences) {
                    ClusterKey gkr = geofence2.getKey();
                    if (gk.equals(gkr)) {
                        if (geofence.canUpdate(geofence2)) {
                            updated = true;
                            break;
                        } else {
                            updated = false;
                            break;
                        }
                    }
                }
            }
            if (updated) {
                notifyUpdated(geofence);
            }
        }
    }


    /**
     * Iterates listeners under their lock. Each exception is printed and sent to ErrorLogger, and
     * then the loop moves on, so one failing listener does not block the rest.
     */
    public final void notifyAdded(Geofence2 parg1) {
        Queue<GeofenceListener> plisteners = listeners;
        if (plisteners != null) {
            synchronized (plisteners) {
                for (GeofenceListener listener : plisteners) {
                    try {
                        listener.onGeofenceAdded(parg1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.logError("GeofenceManager", e);
                    }
                }
            }
        }
    }


    /**
     * Same pattern as notifyAdded, calling onGeofenceRemoved.
     */
    public final void notifyRemoved(Geofence2 parg1) {
        Queue<GeofenceListener> plisteners = listeners;
        if (plisteners != null) {
            synchronized (plisteners) {
                for (GeofenceListener listener : plisteners) {
                    try {
                        listener.onGeofenceRemoved(parg1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.logError("GeofenceManager", e);
                    }
                }
            }
        }
    }


    /**
     * Same pattern as notifyAdded, calling onGeofenceUpdated.
     */
    public final void notifyUpdated(Geofence2 parg1) {
        Queue<GeofenceListener> plisteners = listeners;
        if (plisteners != null) {
            synchronized (plisteners) {
                for (GeofenceListener listener : plisteners) {
                    try {
                        listener.onGeofenceUpdated(parg1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorLogger.logError("GeofenceManager", e);
                    }
                }
            }
        }
    }


    //
    // constructor
    //

    /**
     * Create the geofence manager.
     */
    public GeofenceManager() {
        // Both queues exist from construction onward, so the manager is usable at once; only
        // dispose() sets them to null.
        geofences = new ConcurrentLinkedQueue<>();
        listeners = new ConcurrentLinkedQueue<>();
    }

}
