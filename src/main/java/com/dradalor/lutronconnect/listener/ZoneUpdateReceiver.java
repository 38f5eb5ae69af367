package com.dradalor.lutronconnect.listener;

import java.util.Hashtable;

/**
 * This interface needs to be implemented by classes that need to listen to zone level updates.
 */
public interface ZoneUpdateReceiver {
    /**
     * This method will be used for getting Zone updates.
     */
    void zoneUpdateReceived(Hashtable<Integer,String> zoneLevelUpdates);

    /**
     * This method will be used for getting the Zone id.
     *
     * @return id associated with the zone.
     */
    int integrationID();
}
