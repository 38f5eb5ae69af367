package com.dradalor.lutronconnect.common.zonehelper;

import android.view.View;

import com.dradalor.leaplib.leapmodel.LeapZoneStatusModel;
import com.dradalor.lutronconnect.model.Zone;

import java.util.Hashtable;

/**
 * Used by the ZoneFragment to provide control over the zone levels based on the type of zone
 */
public interface ZoneControlHelper {

    /**
     * Initalize the controls for the zone control helper. This should be performed during
     * onCreateView.
     *
     * @param parentView The parent view of the zone fragment
     */
    void init(View parentView);

    /**
     * The zone object that the control will modify levels for
     */
    Zone getZone();

    /**
     * Sets the integration id and enables all of the zone controls according to the type. If
     * necessary this will also query the current level of the zone.
     *
     * @param zone
     */
    void configureUIForZone(Zone zone);

    /**
     * Query the current level of the zone based on the type of control.
     */
    void queryZoneLevel();

    /**
     * Returns true if the zone has been used previously so that if the UI has been
     * refreshed we can use queryzone status on resume.
     */
    boolean wasZoneUsed();

    /**
     * Cleanup any resources used, so the zone control helper can be destroyed. This should
     * be performed during onDestroyView
     */
    void deinit();

    /**
     * Gets the integration id of the zone.
     */
    int getIntegrationId();

    /**
     * Handles a zone status update with the given level
     *
     * @param level
     */
    void updateZoneLevel(int level);

    /**
     * handle UI/logic for when zones are optimistically locked from usage
     * via a proc group which is currently active via a homekit scene. this
     * will typically put the UI in a disabled, but hidden state until un-locked.
     *
     * @param locked
     */
    void setZoneTweakLocked(boolean locked);

    /**
     * check if we should send out proc commands for the current zone
     * which this helper represents. for direct zone control this is always
     * true. for type of quirk for honoring mode locking is handled here
     *
     * @return true if commands should be sent. false otherwise
     */
    boolean shouldSendProcCommands();

    /**
     * This is to tell ZoneControlHelper that a zone update has been
     * received via leap via LeapZoneStatusModel.
     * @param zoneStatus    zoneStatus object received via leap
     */
    void zoneUpdateReceived(LeapZoneStatusModel zoneStatus);

    /**
     * Overload taking a status map keyed by integer; the shown code does not say what the keys and
     * values hold.
     */
    void zoneUpdateReceived(Hashtable<Integer,String> zoneStatus);
}
