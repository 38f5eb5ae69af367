/*
 * Converts a LEAP zone model into a Zone, resolving both its area and its own UUID through an
 * href-to-UUID map given at construction. It returns null when the area cannot be loaded.
 */
package com.dradalor.lutronconnect.common.transformer;

import com.dradalor.leaplib.leapmodel.zone.LeapZoneModel;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.zonehelper.ZoneFactory;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Zone;
import com.dradalor.sharedutils.CollectionTransformer;

import java.util.Map;

/**
 * A transformer that converts a {@link LeapZoneModel} to a {@link Zone}.
 */
public class LeapZoneToZoneDOTransformer extends CollectionTransformer<LeapZoneModel, Zone> {

    private final Map<String, String> mHrefToUUIDMap;

    public LeapZoneToZoneDOTransformer(Map<String, String> hrefToUUIDMap) {
        mHrefToUUIDMap = hrefToUUIDMap;
    }

    @Override
    public Zone transform(LeapZoneModel input) {
        Zone zone = null;
        // The associated area's href is first mapped to a UUID, and that UUID is what Area.load
        // receives.
        Area area = Area.load(mHrefToUUIDMap.get(input.getAssociatedArea().getHref()));
        if (area != null) {
            // Enum valueOf throws IllegalArgumentException when the control type name has no
            // LoadTypes constant.
            zone = ZoneFactory.createZone(DradalorConstant.LoadTypes.valueOf(input.getControlType()),
                    area, input.getName());
            zone.setParentId(area.getUUID());
            zone.setHref(input.getHref());
            // The zone's UUID also comes from the map; an href missing from the map passes null to
            // setUUID.
            zone.setUUID(mHrefToUUIDMap.get(input.getHref()));
        }
        return zone;
    }
}
