package com.dradalor.lutronconnect.communication.leap.processors;

import com.dradalor.leaplib.leapmodel.LeapShadeGroupStatusModel;

import java.util.ArrayList;

/**
 * List of Leap Shade Group Status models
 */
public class LeapShadeGroupStatusModelList
        extends ArrayList<LeapShadeGroupStatusModel> {
}
