/*
 * Keeps an in-memory map of TrackableZone usage records, keyed by unique id and backed by the
 * SQLite "zone" table through the nested static TrackableZoneDbStrategy. load() refills the map
 * from the database on a background thread. update() wraps a Zone and, if its id is new, adds it
 * through insert(). insert() evicts one entry once the map holds 200 and sets isInsert, so the
 * next write() stores the record with a DB insert rather than an update, again on its own thread.
 * getTopZones() sorts a snapshot of the map and resolves each record back to a Zone. Map access is
 * guarded by the instance lock, and database access by the lock on the shared dbStrategy.
 */
package com.dradalor.lutronconnect.manager.strategy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DbHelper;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.common.tracking.model.ITrackable;
import com.dradalor.lutronconnect.common.tracking.model.TrackableZone;
import com.dradalor.lutronconnect.common.tracking.model.TrackableZoneList;
import com.dradalor.lutronconnect.common.tracking.strategy.ITrackableObjectDbStrategy;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.Zone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class TrackableZoneManagerStrategy implements TrackableObjectManagerStrategy {

    /**
     * insert() evicts one entry only when the map size equals this value exactly.
     */
    private static final int MAX_NUMBER_OF_DEVICES = 200;
    private static final String TAG = TrackableZoneManagerStrategy.class.getSimpleName();
    /**
     * Static and shared, and each of its database methods synchronizes on this object, so database
     * work from the many short-lived threads runs one call at a time.
     */
    private static final TrackableZoneDbStrategy dbStrategy = new TrackableZoneDbStrategy();
    /**
     * Keyed by TrackableZone.getUniqueId(). Guarded by this instance's monitor, which load's
     * worker thread, getTrackables, update, insert and getTopZones all take.
     */
    private final HashMap<String, TrackableZone> zoneMap = new HashMap<>();
    /**
     * A handshake between insert() and write(): it is set when a new zone enters the map and
     * consumed by the next write(). Callers must therefore call update() for a new zone before the
     * write() that persists it.
     */
    private boolean isInsert = false;

    private TrackableZoneManagerStrategy()
    {

    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance() call, and class initialization
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final TrackableZoneManagerStrategy INSTANCE =
                new TrackableZoneManagerStrategy();
    }

    public static TrackableZoneManagerStrategy getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void load(final int systemId)
    {
        // The clear-and-fill of zoneMap runs later on that thread under the same lock, so
        // getTrackables() right after load() may still see the map from before the load.
        synchronized(this)
        {
            // Each call starts a new thread and never joins it. Any exception in dbStrategy.load
            // stays on that thread.
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    TrackableZoneList zones = dbStrategy.load(systemId);
                    synchronized (TrackableZoneManagerStrategy.this)
                    {
                        // Clearing before filling drops records from any previously loaded system,
                        // so the map reflects only systemId's rows.
                        zoneMap.clear();

                        for(TrackableZone zone:zones)
                        {
                            zoneMap.put(zone.getUniqueId(), zone);
                        }
                    }
                }
            }
            );
            thread.start();
        }
    }

    @Override
    public TrackableZoneList loadAll()
    {
        return dbStrategy.loadAll();
    }

    @Override
    public void write(final ITrackable trackable) {
        synchronized(this)
        {
            // isInsert is read and reset here under the lock, so each write() that follows a new
            // zone's insertion becomes a DB insert for that zone only.
            final boolean insertNow = isInsert;
            isInsert = false;
            // The flag was captured in insertNow before this thread starts, so a later write()
            // cannot change whether this one inserts or updates.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if(insertNow)
                    {
                        dbStrategy.insert(trackable);
                    }
                    else
                    {
                        dbStrategy.update(trackable);
                    }
                }
            }
            );
            thread.start();
        }
    }

    @Override
    public TrackableZoneList getTrackables() {
        TrackableZoneList zones = new TrackableZoneList();
        synchronized(this)
        {
            // The copy is made under the lock, so callers get a snapshot they can iterate without
            // the lock while other threads change zoneMap.
            zones.addAll(zoneMap.values());
        }
        return zones;
    }

    @Override
    public ITrackable update(DradalorDomainObject object)
    {
        synchronized(this)
        {
            // Only a Zone is accepted; any other DradalorDomainObject throws ClassCastException.
            Zone sourceZone = (Zone) object;
            // The new wrapper is used only for its unique id when the zone is already tracked. In
            // that case the stored instance is returned, keeping its accumulated usage data.
            TrackableZone dstZone = new TrackableZone(sourceZone);

            if (!zoneMap.containsKey(dstZone.getUniqueId())) {
                insert(dstZone);
            }

            // After a fresh insert this is dstZone itself, now with the default system id set.
            return zoneMap.get(dstZone.getUniqueId());
        }
    }

    public ArrayList<Zone> getTopZones(int numZonesToGet){

        AppLog.d(TAG + " getting most used Zones");
        ArrayList<Zone> arrayOfTopZones;
        arrayOfTopZones = new ArrayList<>();
        ArrayList<TrackableZone> arrayOfZones;
        synchronized(this)
        {
            // The snapshot is taken under the lock, and the sort below runs on the copy without
            // the lock.
            arrayOfZones = new ArrayList<>(zoneMap.values());
        }
        // Orders by the reverse of TrackableZone's compareTo, so the results come out in that
        // descending order.
        Collections.sort(arrayOfZones, Collections.reverseOrder());

        // Clamps the request. For example, asking for 5 with 3 tracked zones caps it at 3. If some
        // zones fail to resolve, fewer are returned and the loop ends when the iterator runs out.
        // With zero or a negative count the size check below never matches, so every resolvable
        // zone is returned.
        if(numZonesToGet > arrayOfZones.size())
            numZonesToGet = arrayOfZones.size();

        Iterator<TrackableZone> iterator = arrayOfZones.iterator();
        Zone zone;
        TrackableZone trackableZone;

        while(iterator.hasNext())
        {
            trackableZone = iterator.next();

            zone = getObjectForTrackable(trackableZone);

            // Zones that ProjectManager cannot find are skipped and do not count toward
            // numZonesToGet.
            if (zone == null)
            {
                continue;
            }
            else
            {
                arrayOfTopZones.add(zone);

                if(arrayOfTopZones.size() == numZonesToGet)
                    break;
            }
        }

        return arrayOfTopZones;

    }

    @Override
    public Zone getObjectForTrackable(ITrackable trackable)
    {
        Zone zone = null;
        // Any ITrackable other than a TrackableZone throws ClassCastException here.
        TrackableZone trackedZone = (TrackableZone) trackable;

        try
        {
            // An ObjectNotFoundException is logged and leaves zone null, so callers must handle a
            // null return.
            zone = ProjectManager.getZoneFromIntegrationID(trackedZone.getIntegrationId());

        } catch (ObjectNotFoundException e)
        {
            AppLog.e(e);
        }
        return zone;
    }

    /**
     * Only called from update() inside its synchronized block, so it runs with the instance lock
     * held.
     */
    private void insert(TrackableZone zone)
    {
        isInsert = true;

        // At capacity, one entry is evicted before the new one is added, so insertions alone keep
        // the map at 200.
        if(zoneMap.size() == MAX_NUMBER_OF_DEVICES)
        {
            TrackableZoneList zones = new TrackableZoneList();
            zones.addAll(zoneMap.values());

            Collections.sort(zones, Collections.reverseOrder());
            // Index 199 is the last element after the reversed sort, which is the smallest zone
            // under TrackableZone's compareTo. The eviction is also deleted from the database
            // synchronously on the caller's thread.
            TrackableZone zoneToRemove = zones.get(MAX_NUMBER_OF_DEVICES - 1);
            zoneMap.remove(zoneToRemove.getUniqueId());
            dbStrategy.removeItem(zoneToRemove);
        }

        // The system id comes from SystemManager's default system, not from the Zone, and write()
        // later stores it in track_system.
        zone.setSystemId(SystemManager.getInstance().getDefaultSystemId());
                zoneMap.put(zone.getUniqueId(), zone);
    }

    @Override
    public String getRawHeader() {
        return "Zones: \r\n";
    }

    /**
     * Maps TrackableZone fields to the "zone" table columns track_system, track_unique_id,
     * track_zone_id, track_uses, track_days and track_rank.
     */
    private static class TrackableZoneDbStrategy implements ITrackableObjectDbStrategy
    {
        @Override
        public void update(ITrackable trackableObject) {

            // this is a static object with statis strategy, so make sure we would be isolated
            synchronized (dbStrategy)
            {
                TrackableZone trackableZone = (TrackableZone)trackableObject;

                // The numeric system id is concatenated into the clause, while the unique id is
                // bound through whereArgs.
                String where = "track_system = " + trackableZone.getSystemId() + " AND track_unique_id = ?";
                String[] whereArgs = new String[]{String.valueOf(trackableZone.getUniqueId())};

                ContentValues values = new ContentValues();
                values.put("track_uses", trackableZone.getNumberOfUses());
                values.put("track_days", trackableZone.getLastUsedTime());
                values.put("track_rank", trackableZone.getRank());

                AppLog.d("Updating Zone: " + trackableZone.getRawData() + " where " + where);
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // SQLiteDatabase.update returns the number of affected rows. Zero is only logged,
                // with no fallback insert.
                if (db.update("zone", values, where, whereArgs) == 0)
                {
                    AppLog.d("Could not update zone at " + where + " " + trackableZone.getRawData());
                }
            }
        }

        @Override
        public void insert(ITrackable trackableObject)
        {
            // this is a static object with statis strategy, so make sure we would be isolated
            synchronized (dbStrategy)
            {
                TrackableZone trackableZone = (TrackableZone) trackableObject;

                ContentValues values = new ContentValues();
                values.put("track_system", trackableZone.getSystemId());
                values.put("track_unique_id", trackableZone.getUniqueId());
                values.put("track_zone_id", trackableZone.getIntegrationId());
                values.put("track_uses", trackableZone.getNumberOfUses());
                values.put("track_days", trackableZone.getLastUsedTime());
                values.put("track_rank", trackableZone.getRank());

                AppLog.d("Inserting Zone: " + trackableZone.getRawData());
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                // Logs the row id from SQLiteDatabase.insert, which is -1 when the insert fails.
                AppLog.d("Insert Result", String.valueOf(db.insert("zone", null, values)));
            }
        }

        @Override
        public void removeItem(ITrackable trackableObject) {
            // this is a static object with statis strategy, so make sure we would be isolated
            synchronized (dbStrategy)
            {
                TrackableZone zoneToRemove = (TrackableZone) trackableObject;

                String wherezoneToRemove = "track_system= " + trackableObject.getSystemId() + " AND track_unique_id= ?";
                SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
                db.delete("zone", wherezoneToRemove, new String[]{String.valueOf(zoneToRemove.getUniqueId())});
            }
        }

        @Override
        public TrackableZoneList load(int systemId)
        {
            // The leading space is required because loadZones appends this text directly after
            // "select * from zone".
            return loadZones(" where track_system=" + systemId);
        }

        @Override
        public TrackableZoneList loadAll()
        {
            // An empty filter reads every row across all systems.
            return loadZones("");
        }

        private TrackableZoneList loadZones(String where)
        {
            // this is a static object with statis strategy, so make sure we would be isolated
            synchronized (dbStrategy)
            {
                TrackableZoneList list = new TrackableZoneList();
                SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
                Cursor cursor = db.rawQuery("select * from zone" + where, null);
                // An empty result skips the loop and returns an empty list. moveToFirst is needed
                // only when rows exist.
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    do
                    {
                        TrackableZone zone = new TrackableZone();
                        // Columns are read by position (0 system, 1 unique id, 2 integration id, 3
                        // uses, 4 last-used time, 5 rank), so the table's column order must match
                        // this order.
                        zone.setSystemId(cursor.getInt(0));
                        zone.setUniqueId(cursor.getString(1));
                        zone.setIntegrationId(cursor.getInt(2));
                        zone.setNumberOfUses(cursor.getInt(3));
                        zone.setLastTimeUsed(cursor.getInt(4));
                        zone.setRank(cursor.getDouble(5));
                        list.add(zone);
                    }
                    while (cursor.moveToNext());
                }
                cursor.close();
                return list;
            }
        }
    }
}
