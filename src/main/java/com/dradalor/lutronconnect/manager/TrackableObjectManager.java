/*
 * Records how often and on which day zones and buttons are used, and reports the most used ones.
 * Each public call passes the work to a zone or a button TrackableObjectManagerStrategy. On each
 * use, the matching stored record gets one more use, a day index counted from a fixed origin, a
 * new rank, and a write back through the strategy. getRawZoneData and getRawButtonData dump each
 * strategy's header and records as a single string, naming entries of the default system.
 */
package com.dradalor.lutronconnect.manager;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.tracking.model.ITrackable;
import com.dradalor.lutronconnect.manager.strategy.TrackableButtonManagerStrategy;
import com.dradalor.lutronconnect.manager.strategy.TrackableObjectManagerStrategy;
import com.dradalor.lutronconnect.manager.strategy.TrackableZoneManagerStrategy;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.Zone;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;

public class TrackableObjectManager {

    private static final String TAG = "TrackableObjectManager";
    /**
     * Origin for the day index stored as the last time used; a use 10 days after it is stored as
     * 10.
     */
    private static final LocalDate beginningDate = new LocalDate(2015, 6, 21);

    /**
     * The instance is created only when this holder class is first used, which happens on the
     * first getInstance call.
     */
    private static class SingletonHolder {
        private static final TrackableObjectManager INSTANCE = new TrackableObjectManager();
    }

    public static TrackableObjectManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private TrackableObjectManager() {}

    public void loadZonesAndButtons (int systemID) {
        TrackableZoneManagerStrategy.getInstance().load( systemID );
        TrackableButtonManagerStrategy.getInstance().load( systemID );
    }

    /**
     * Returns the strategy's raw header followed by the raw data of every stored trackable
     * object. Objects of the default system are prefixed with their name when it can be resolved.
     *
     * @return the string representing all these numbers
     */
    private String getRawData(TrackableObjectManagerStrategy strategy) {
        String rawData = strategy.getRawHeader();

        // Entries are appended with no separator added here, so the layout depends on each
        // record's getRawData.
        List<ITrackable> trackableObjects = (List<ITrackable>) strategy.loadAll();
        for( ITrackable trackableObject : trackableObjects ) {
            // Only records of the default system are looked up by name; records of other systems,
            // or those whose object can't be resolved, appear without a name prefix.
            if (trackableObject.getSystemId() == SystemManager.getInstance().getDefaultSystemId ()) {
                DradalorDomainObject dradalorDomainObject = strategy.getObjectForTrackable(trackableObject);
                if (dradalorDomainObject != null) {
                    rawData += dradalorDomainObject.getName() + ": ";
                }
            }
            rawData += trackableObject.getRawData();
        }

        return rawData;
    }

    public String getRawZoneData () {
        return getRawData(TrackableZoneManagerStrategy.getInstance());
    }

    public String getRawButtonData () {
        return getRawData(TrackableButtonManagerStrategy.getInstance());
    }

    public void trackObjectUse (Zone zone) {
        updateAndWriteToDB(zone, TrackableZoneManagerStrategy.getInstance());
    }

    public void trackObjectUse (Button button) {
        updateAndWriteToDB(button, TrackableButtonManagerStrategy.getInstance());
    }

    public ArrayList<Zone> getMostUsedZones (int numberToReturn) {
        return TrackableZoneManagerStrategy.getInstance().getTopZones( numberToReturn );
    }

    public ArrayList<Button> getMostUsedButtons (int numberToReturn) {
        return TrackableButtonManagerStrategy.getInstance().getTopButtons( numberToReturn );
    }

    private void updateAndWriteToDB (DradalorDomainObject dradalorDomainObject, TrackableObjectManagerStrategy strategy) {
        AppLog.d( TAG + " saving trackable object " + dradalorDomainObject.getFullPath() );

        // The strategy returns the stored record for this object, and the count and day are
        // changed on that record.
        ITrackable trackableObject = strategy.update(dradalorDomainObject);

        trackableObject.setNumberOfUses(trackableObject.getNumberOfUses() + 1);
        trackableObject.setLastTimeUsed(calculateDay());
        // Rank is recalculated only after both the use count and the day have been updated, so it
        // uses the new values.
        trackableObject.updateRank();

        strategy.write( trackableObject );
    }

    private int calculateDay () {
        // Counts whole days from beginningDate to today in the default time zone; days before the
        // origin give negative numbers.
        return Days.daysBetween( beginningDate, LocalDate.now() ).getDays();
    }
}
