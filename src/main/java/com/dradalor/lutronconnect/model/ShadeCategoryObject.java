/*
 * Abstract Zone subtype whose static lookup tries ShadeZone, ShadeGroup and then MotorZone by
 * integration id, and returns the first match or null.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.DradalorConstant;

public abstract class ShadeCategoryObject extends Zone {
    protected ShadeCategoryObject(DradalorDomainObject parent, String name, DradalorConstant.LoadTypes loadType,
            DradalorConstant.UiTypes uiType) {
        super(parent, name, loadType, uiType);
    }

    protected ShadeCategoryObject(DradalorDomainObject parent, String name) {
        super(parent, name);
    }

    public static ShadeCategoryObject loadShadeCategoryObjectByIntegrationId(int integrationId) {
        ShadeCategoryObject returnObj;
        returnObj = ShadeZone.loadByIntegrationId(integrationId);
        // The next type is tried only when the previous lookup found nothing, so a shade zone
        // match wins over the others.
        if (returnObj == null) {
            returnObj = ShadeGroup.loadByIntegrationId(integrationId);
        }

        if (returnObj == null) {
            returnObj = MotorZone.loadByIntegrationId(integrationId);
        }

        return returnObj;
    }

}
