/*
 * Sorts zones from a bulk zone status list into lit lights and open shades. setParams must run
 * first, with the status list at index 0 and an href-to-UUID map at index 1. call() indexes
 * statuses by zone href and stored light and shade zones by UUID. For each href it finds the
 * status, resolves the UUID, and tests it as a light first, otherwise as a shade. Both result maps
 * are keyed by UUID and come back together in a TranslationResult.
 */
package com.dradalor.lutronconnect.manager.status;

import com.dradalor.leaplib.leapenum.SwitchedZoneLevel;
import com.dradalor.leaplib.leapmodel.LeapZoneStatusModel;
import com.dradalor.leaplib.leapmodel.LeapZoneStatusModelList;
import com.dradalor.logginglib.LutLog;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.manager.SystemManager;
import com.dradalor.lutronconnect.model.LightZone;
import com.dradalor.lutronconnect.model.ShadeCategoryObject;
import com.dradalor.lutronconnect.model.ShadeZone;
import com.dradalor.lutronconnect.model.SystemType;
import com.dradalor.sharedutils.CommonUtils;
import com.dradalor.taskframework.interfaces.TimedCallable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilterActiveZonesCallable implements TimedCallable<FilterActiveZonesCallable.TranslationResult>
{
    private LeapZoneStatusModelList zoneStatuses;
    private Map<String, String> mHrefUuidMap;


    @Override
    public int getTimeout()
    {
        return 30000;
    }

    @Override
    public void setParams(List params)
    {
        if (!CommonUtils.isNullOrEmpty(params))
        {
            zoneStatuses = (LeapZoneStatusModelList) params.get(0);
            mHrefUuidMap = (Map<String, String>) params.get(1);
        }
    }

    @Override
    public TranslationResult call() throws Exception
    {
        AppLog.d("StatusDebug.", "filtering zone statuses");

        // Keyed by zone href, so a later status for the same href replaces an earlier one.
        Map<String, LeapZoneStatusModel> hrefStatusMap = new HashMap<>();

        for (LeapZoneStatusModel zoneStatus : zoneStatuses)
        {
            hrefStatusMap.put(zoneStatus.getZone().getHref(), zoneStatus);
        }

        Map<String, LightZone> uidActiveLightMap = new HashMap<>();
        Map<String, ShadeStatus> uuidActiveShadeMap = new HashMap<>();

        Map<String, LightZone> uuidLightMap = new HashMap<>();

        for (LightZone zone : LightZone.loadAll())
        {
            uuidLightMap.put(zone.getUUID(), zone);
        }

        // Stays empty on other system types, so their shade UUIDs match neither branch below and
        // are ignored.
        Map<String, ShadeCategoryObject> uuidShadeMap = new HashMap<>();

        // Shade zones are only considered on RadioRA 2 systems
        if (SystemManager.getInstance().safeGetCurrentSystemType() == SystemType.RADIORA2)
        {
            for (ShadeZone shade : ShadeZone.loadAll())
            {
                uuidShadeMap.put(shade.getUUID(), shade);
            }
        }



        for (Map.Entry<String, String> uuidEntry : mHrefUuidMap.entrySet())
        {
            LeapZoneStatusModel zoneStatus = hrefStatusMap.get(uuidEntry.getKey());

            if(zoneStatus == null)
            {
                LutLog.e("StatusDebug.", "zone status is null for " + uuidEntry.getKey());
                continue;
            }

            String uuid = uuidEntry.getValue();


            // The light lookup comes first, so a UUID present in both maps is only ever treated as
            // a light.
            if (uuidLightMap.containsKey(uuid))
            {
                LightZone lightZone = uuidLightMap.get(uuid);
                switch(lightZone.getUIType())
                {
                    // Dimmed and spectrum zones count as on for any level above zero: a level of 1
                    // is on, while 0 or a missing level is off.
                    case DIMMED:
                    case SPECTRUM:
                        if (zoneStatus.getLevel() != null && zoneStatus.getLevel() > 0)
                        {
                            uidActiveLightMap.put(lightZone.getUUID(), lightZone);
                        }
                        break;
                    // Switched zones are judged by the on/off enum instead of a level.
                    case SWITCHED:
                        if (zoneStatus.getSwitchedLevel() == SwitchedZoneLevel.On)
                        {
                            uidActiveLightMap.put(lightZone.getUUID(), lightZone);
                        }
                        break;
                    default:
                        AppLog.e("StatusDebug.", "Error - got unsupported light UI type on filtering active zones.");
                        break;
                }
            }
            else if (uuidShadeMap.containsKey(uuid))
            {
                ShadeCategoryObject shadeZone = uuidShadeMap.get(uuid);
                ShadeStatus status = new ShadeStatus(shadeZone);

                // The null checks leave the ShadeStatus default of 0 for a missing level or tilt.
                if (zoneStatus.getLevel() != null)
                {
                    status.setLevel(zoneStatus.getLevel());
                }

                if(zoneStatus.getTilt() != null)
                {
                    status.setTilt(zoneStatus.getTilt());
                }

                // A shade is open if its level is above zero or its tilt lies strictly between 0
                // and 100. For example, level 0 with tilt 50 is open, but level 0 with tilt 0 or
                // 100 is not.
                boolean hasOpenShadeLevel = zoneStatus.getLevel() != null && zoneStatus.getLevel() > 0;
                boolean hasOpenShadeTilt = zoneStatus.getTilt() != null && zoneStatus.getTilt() > 0 && zoneStatus.getTilt() < 100;
                // This test uses the raw status values rather than ShadeStatus.isShadeOpen.
                if (shadeZone != null && (hasOpenShadeLevel || hasOpenShadeTilt))
                {
                    uuidActiveShadeMap.put(shadeZone.getUUID(), status);
                }
            }
        }

        AppLog.d("StatusDebug.", "returning active lights and shades");
        return new TranslationResult(uidActiveLightMap, uuidActiveShadeMap);
    }

    /**
     * Holds the pair returned from call(). The maps are stored as passed in, not copied.
     */
    class TranslationResult
    {
        private final Map<String, LightZone> activeLights;
        private final Map<String, ShadeStatus> activeShades;

        TranslationResult(Map<String, LightZone> activeLights, Map<String, ShadeStatus> activeShades)
        {
            this.activeLights = activeLights;
            this.activeShades = activeShades;
        }

        public Map<String, LightZone> getActiveLights()
        {
            return activeLights;
        }

        public Map<String, ShadeStatus> getActiveShades()
        {
            return activeShades;
        }
    }
}
