/*
 * Checks the stored system geofence against the current project and prunes it.
 * verifyAndUpdateGeofence runs verifyAndUpdateScene once for the arriving side and once for the
 * leaving side. Each looks up the attached scene button by UUID. When the button is missing or not
 * eligible for geofencing, it hands off to deleteSceneFromGeofence, which clears that side and
 * saves the record. After both checks the geofence is loaded again, and if neither side is still
 * enabled a RemoveGeofenceCallable is run through a TaskComposer to remove it.
 */
package com.dradalor.lutronconnect.common;

import android.content.Context;

import com.dradalor.lutronconnect.common.callable.RemoveGeofenceCallable;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.taskframework.TaskComposer;

import org.apache.commons.lang3.StringUtils;

public class GeofencingHelper {

    private static final String LOGGER_TAG = GeofencingHelper.class.getSimpleName();

    private GeofencingHelper() {
    }

    /***
     * This method verifies the validity of arrive and leave scene that attached to geofence.
     * It removes the arrive and leave scene from geofence if arrive and leave scene UUID found invalid
     * If there is no valid scene attached to geofence, then geofence is removed from geofence API
     * @param context
     */
    public static void verifyAndUpdateGeofence(Context context) {
        AppLog.i(LOGGER_TAG, "verifyAndUpdateGeofence called");
        // When load returns null the scene checks are skipped; only the reload and its null check
        // below follow.
        SystemGeofence systemGeofence = SystemGeofence.load();
        if (systemGeofence != null) {
            AppLog.d(LOGGER_TAG, "found systemGeofence");
            verifyAndUpdateScene(systemGeofence, SystemGeofence.GeofenceTypeEnum.Arriving);
            verifyAndUpdateScene(systemGeofence, SystemGeofence.GeofenceTypeEnum.Leaving);
        }

        // The record is loaded again after the checks so the removal decision below is made on the
        // geofence as saved by any insert calls made while pruning.
        systemGeofence = SystemGeofence.load();

        AppLog.d(LOGGER_TAG, "reloaded systemGeofence");
        if (systemGeofence != null) {
            // Removal depends on the arrive and leave flags, not on the UUIDs, so a geofence that
            // already had both flags off is removed too, even when no scene was pruned in this
            // call.
            if (!systemGeofence.isArrive() && !systemGeofence.isLeave()) {
                AppLog.d(LOGGER_TAG, "Removing geofence as no scene attached to geofence");
                new TaskComposer(new RemoveGeofenceCallable(context, systemGeofence)).execute();
            }
        }
    }

    /**
     * Validates one side of the geofence; the UUID read below lands in arriveSceneUUID for both
     * sides, so with Leaving it holds the leave scene UUID.
     */
    private static void verifyAndUpdateScene(SystemGeofence systemGeofence,
                                             SystemGeofence.GeofenceTypeEnum geofenceTypeEnum) {

        String arriveSceneUUID;
        if (geofenceTypeEnum == SystemGeofence.GeofenceTypeEnum.Arriving) {
            arriveSceneUUID = systemGeofence.getArriveSceneUUID();
            AppLog.d(LOGGER_TAG, "systemGeofence arrive scene UUID : " + arriveSceneUUID);
        } else {
            arriveSceneUUID = systemGeofence.getLeaveSceneUUID();
            AppLog.d(LOGGER_TAG, "systemGeofence leave scene UUID : " + arriveSceneUUID);
        }

        // StringUtils.isEmpty treats null and "" alike, so either means no scene is attached and
        // this side is left unchanged.
        if (!StringUtils.isEmpty(arriveSceneUUID)) {
            Button button = null;
            try {
                button = ProjectManager.getButtonFromUUID(arriveSceneUUID);
            } catch (ObjectNotFoundException e) {
                AppLog.d(LOGGER_TAG, "systemGeofence scene button not found in project xml");
            }
            // The button stays null both when the lookup returns null and when it throws
            // ObjectNotFoundException, so either case deletes this side of the geofence.
            if (button == null) {
                AppLog.d(LOGGER_TAG, "delete systemGeofence scene as button not found in project xml");
                deleteSceneFromGeofence(systemGeofence, geofenceTypeEnum);
            } else {
                // A button that exists but fails isEligibleForGeofencing is pruned the same way;
                // an eligible one leaves the geofence untouched.
                if (!button.isEligibleForGeofencing()) {
                    AppLog.d(LOGGER_TAG, "delete systemGeofence scene as button is not Eligible For Geofencing");
                    deleteSceneFromGeofence(systemGeofence, geofenceTypeEnum);
                }
            }
        } else {
            AppLog.d(LOGGER_TAG, "Scene not attached for scene: " + geofenceTypeEnum.name());
        }
    }

    /**
     * Turns off one side by clearing both its flag and its scene UUID, so the flag and UUID
     * getters stay consistent. A type other than Arriving or Leaving changes nothing but still
     * reaches the insert.
     */
    private static void deleteSceneFromGeofence(SystemGeofence systemGeofence,
                                                SystemGeofence.GeofenceTypeEnum geofenceTypeEnum) {
        if (geofenceTypeEnum == SystemGeofence.GeofenceTypeEnum.Arriving) {
            systemGeofence.setArrive(false);
            systemGeofence.setArriveSceneUUID(null);
        } else if (geofenceTypeEnum == SystemGeofence.GeofenceTypeEnum.Leaving) {
            systemGeofence.setLeave(false);
            systemGeofence.setLeaveSceneUUID(null);
        }
        // Each pruned side is saved at once, so when both sides fail their checks the record is
        // inserted twice during one verifyAndUpdateGeofence call.
        systemGeofence.insert();
    }

}
