/*
 * A list of tracked zones, typed as a trackable list.
 */
package com.dradalor.lutronconnect.common.tracking.model;

import java.util.ArrayList;

public class TrackableZoneList extends ArrayList<TrackableZone> implements ITrackableList {
}
