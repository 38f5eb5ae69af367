/*
 * A list of tracked buttons, typed as a trackable list.
 */
package com.dradalor.lutronconnect.common.tracking.model;

import java.util.ArrayList;

public class TrackableButtonList extends ArrayList<TrackableButton> implements ITrackableList {
}
