/*
 * Sends device status queries over Telnet and filters the replies, with special handling for shade
 * groups on HWQS systems. A query for such a group is sent to each member shade instead. The
 * shades' replies are gathered per group in a ShadeGroupStatusHelper until it yields one combined
 * event. Helpers live in a map keyed by shade group integration ID on the single shared instance,
 * until a result completes or reset clears them. Replies with non-positive IDs are dropped;
 * replies from other devices or systems pass through unchanged.
 */
package com.dradalor.lutronconnect.communication;

import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.communication.events.batterystatus.DeviceStatusUpdateEvent;
import com.dradalor.lutronconnect.communication.telnetcommands.DeviceStatusCommandConstants;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.manager.TelnetManager;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.ShadeZone;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.lutronconnect.model.Zone;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class DeviceStatusCommunicator {
    private final static String LOGGER_TAG = "DeviceStatusCommunicator";

    /**
     * In-progress gatherings, one per shade group integration ID; created on the first member
     * reply and removed once the helper returns an event.
     */
    private final DradalorSparseArray<ShadeGroupStatusHelper> mShadeGroupHelpers = new DradalorSparseArray<>();

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final DeviceStatusCommunicator INSTANCE = new DeviceStatusCommunicator();
    }

    private DeviceStatusCommunicator() {
    }

    public static DeviceStatusCommunicator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void reset() {
        AppLog.i(LOGGER_TAG, "reset");
        // Drops partial shade-group gatherings, so replies already collected are discarded.
        mShadeGroupHelpers.clear();
    }

    /**
     * A failed lookup is expected for ordinary devices, so the exception just means false, with no
     * logging.
     */
    private boolean isShadeGroup(int integrationID) {
        ShadeGroup shadeGroup = null;
        try {
            shadeGroup = ProjectManager.getShadeGroupFromIntegrationID(integrationID);
        }catch (ObjectNotFoundException e) {// Not a shade group. Ignore this exception
        }
        return shadeGroup != null;
    }

    private boolean isShade(int integrationID) {
        ShadeZone shadeZone = null;
        try {
            shadeZone = ProjectManager.getShadeFromIntegrationID(integrationID);
        }catch (ObjectNotFoundException e){
            AppLog.d(LOGGER_TAG, "There is no Shade object with integration id: " + integrationID);
        }
        return shadeZone != null;
    }

    private boolean isHWQS() {
        return SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.HWQS;
    }

    /*
     * Get the ID set of shades in shade group
     */
    private Set<Integer> getShadeIdsOfShadeGroup(int shadeGroupIntegrationId) {
        ShadeGroup shadeGroup = null;
        // Stays null if the group lookup fails; queryDeviceStatus only calls this after
        // isShadeGroup found the group. The set drops repeated shade IDs.
        Set<Integer> shadeids = null;
        try {
            shadeGroup = ProjectManager.getShadeGroupFromIntegrationID(shadeGroupIntegrationId);
        }catch (ObjectNotFoundException e) {
            AppLog.e(e);
        }

        if (shadeGroup != null) {
            List<ShadeZone> shades = shadeGroup.getShades();
            shadeids = new HashSet<>();
            for (Zone shade : shades) {
                shadeids.add(shade.getIntegrationId());
            }
        }

        return shadeids;
    }

    public void queryDeviceStatus(int integrationId) {
        // On HWQS a shade group is queried through its member shades, one status command per
        // shade, in HashSet iteration order.
        if (isHWQS() && isShadeGroup(integrationId)) {// for shade group on HWQS
            AppLog.i(LOGGER_TAG, "queryDeviceStatus(): querying the shades of the Shade Group with integration ID=" + integrationId);
            Iterator iter = getShadeIdsOfShadeGroup(integrationId).iterator();
            while (iter.hasNext()){
                TelnetManager.getInstance().sendCommands(DeviceStatusCommandConstants.getStatusForDevice((Integer)iter.next()));
            }
        } else {// for any other devices, shade and shade group on non-HWQS
            TelnetManager.getInstance().sendCommands(DeviceStatusCommandConstants.getStatusForDevice(integrationId));
        }
    }

    public DeviceStatusUpdateEvent verifyDeviceStatusResponse(DeviceStatusUpdateEvent event) {
        // Non-positive IDs give null without any lookup.
        boolean isValid = isValidIntegrationId(event.getIntegrationId());
        DeviceStatusUpdateEvent responseEvent = null;
        if(isValid){
            // On HWQS a shade's reply is added to its group's gathering instead of being returned,
            // and the caller gets null until the helper completes.
            if (isHWQS() && isShade(event.getIntegrationId())) {
                AppLog.i(LOGGER_TAG, "verifyDeviceStatusResponse(): Received a device status(ID=" + event.getIntegrationId() + "), going to handle it for shade group");
                try {
                    ShadeGroup shadeGroup = ProjectManager.getShadeFromIntegrationID(event.getIntegrationId()).getShadeGroup();
                    ShadeGroupStatusHelper helper = mShadeGroupHelpers.get(shadeGroup.getIntegrationId());
                    if (helper == null)
                        mShadeGroupHelpers.put(
                                shadeGroup.getIntegrationId(),
                                helper = new ShadeGroupStatusHelper(shadeGroup));
                    // A non-null result ends this round, so the helper is removed and the next
                    // member reply starts a new gathering.
                    responseEvent = helper.getDeviceStatus(event);
                    if (responseEvent != null)
                        mShadeGroupHelpers.remove(shadeGroup.getIntegrationId());
                } catch (ObjectNotFoundException e) {
                    AppLog.e(e);
                }
            } else {// for any other devices, shade and shade group on non-HWQS
                responseEvent = event;
            }
        }
        else{
            AppLog.d(LOGGER_TAG, "Invalid Integration Id");
        }
        return responseEvent;
    }

    private boolean isValidIntegrationId(final int integrationId) {
        return integrationId > 0;
    }
}
