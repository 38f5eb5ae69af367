/*
 * Builds resource-group reads and a create that associates a zone.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.LeapResourceModel;

import java.io.IOException;

public class ResourceGroupRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getReadRequest(String resourceGroupHref) {
        return getBaseReadRequest(resourceGroupHref);
    }

    public static LeapRequestResponseModel getCreateAssociatedZoneRequest(String configHref,
                                                                          LeapResourceModel associatedZoneResource)
            throws IOException {

        // The zone is created under the configuration href plus "/zone". The resource is nested
        // under "AssociatedResource" rather than under a zone-named key.
        final String zoneUrl = configHref + "/zone";
        return getBaseCreateRequest(zoneUrl, "AssociatedResource",
                associatedZoneResource);
    }

}
