/*
 * Builds requests that read a service's household and set the household a service treats as its
 * favorite.
 */
package com.dradalor.leaplib.requestcreator.sonos;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosPropertiesModel;
import com.dradalor.leaplib.leapmodel.sonos.SonosServiceModel;
import com.dradalor.leaplib.requestcreator.BaseRequestCreator;

import java.io.IOException;

public class HouseholdRequestCreator extends BaseRequestCreator {
    /**
     * The given household href is wrapped in a properties model inside a service model. It is sent
     * as an update to the service href itself under the body key "Service", with only the
     * favorite-household field set.
     */
    public static LeapRequestResponseModel getUpdateRequest(String serviceHref, String favoriteHouseholdHref) throws IOException {
        SonosServiceModel sonosServiceModel = new SonosServiceModel();
        SonosPropertiesModel sonosPropertiesModel = new SonosPropertiesModel();
        sonosPropertiesModel.setFavoriteHousehold(favoriteHouseholdHref);
        sonosServiceModel.setSonosProperties(sonosPropertiesModel);
        return getBaseUpdateRequest(serviceHref, "Service", sonosServiceModel);
    }

    public static LeapRequestResponseModel getReadRequest(String serviceHref) {
        return getBaseReadRequest(serviceHref + "/household");
    }
}
