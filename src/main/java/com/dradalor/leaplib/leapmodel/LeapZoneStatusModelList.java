package com.dradalor.leaplib.leapmodel;

import java.util.ArrayList;

/**
 * <p>
 * Class to map "Zones" in Leap model
 * </p>
 *
 *
 */
public class LeapZoneStatusModelList extends ArrayList<LeapZoneStatusModel> {
    private static final long serialVersionUID = 4331825578283208872L;
}
