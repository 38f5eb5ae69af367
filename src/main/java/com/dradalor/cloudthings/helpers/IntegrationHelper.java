/*
 * Turns remote application records, keyed by system serial number, into integration objects for
 * one chosen system. The chosen system's records are grouped by client id. Records with the same
 * id from other systems are then added to those groups, and ids found only on other systems are
 * dropped. Each group becomes one adapter built from its first record. It is multi-home when the
 * record is not device restricted and the group holds more than one record; hidden applications
 * can be skipped on request.
 */
package com.dradalor.cloudthings.helpers;

import com.dradalor.cloudthings.models.RemoteApplicationModel;
import com.dradalor.sharedutils.integrations.enums.IntegrationAccessScopeEnum;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntegrationHelper {

    public static List<IIntegration> convertRemoteApplicationModelsToScopedIIntegrations(
            Map<String, List<RemoteApplicationModel>> proLIRemoteApplications,
            String proSerialNumberOfInterest,
            boolean onlyReturnShouldBeShownApplications
    ) {
        // Works on a copy so that removing the chosen serial below leaves the caller's map
        // unchanged; the record lists themselves are only read.
        Map<String, List<RemoteApplicationModel>> allRemoteApplications = new HashMap<>(proLIRemoteApplications);

        Map<String, List<RemoteApplicationModel>> appIds = new HashMap<>();

        List<RemoteApplicationModel> currentSystemModels = allRemoteApplications.get(proSerialNumberOfInterest);
        if (currentSystemModels == null) {
            return Collections.emptyList();
        }

        for (RemoteApplicationModel model : currentSystemModels) {
            // Groups by client id. Two records with the same id on the chosen system alone already
            // make a group of size 2.
            List<RemoteApplicationModel> modelList = appIds.get(model.getApplicationClientId());
            if (modelList == null) {
                modelList = new ArrayList<>();
                appIds.put(model.getApplicationClientId(), modelList);
            }
            modelList.add(model);
        }

        // Removed so the chosen system's own records are not appended to their groups a second
        // time.
        allRemoteApplications.remove(proSerialNumberOfInterest);
        for (List<RemoteApplicationModel> remoteModelList : allRemoteApplications.values()) {
            for (RemoteApplicationModel model : remoteModelList) {
                List<RemoteApplicationModel> appIdRemoteList = appIds.get(model.getApplicationClientId());
                // Only ids already present on the chosen system are tracked; others are ignored.
                if (appIdRemoteList != null) {
                    appIdRemoteList.add(model);
                }
            }
        }

        List<IIntegration> returnIntegrations = new ArrayList<>();
        // Result order follows HashMap iteration, not the input order.
        for (List<RemoteApplicationModel> appIdList : appIds.values()) {
            // Each group was created from the chosen system's list, so index 0 exists and is
            // always one of that system's records.
            RemoteApplicationModel model = appIdList.get(0);
            if (onlyReturnShouldBeShownApplications && !model.shouldShowIntegration()) {
                continue;
            }
            // Example: an id on the chosen system and on one other gives a size of 2, so
            // MULTI_HOME, unless the first record is device restricted.
            IntegrationAccessScopeEnum scope = IntegrationAccessScopeEnum.SINGLE_HOME;
            // An application found on more than one system that is not device restricted spans multiple homes.
            if (!model.isDeviceRestricted() && appIdList.size() > 1) {
                scope = IntegrationAccessScopeEnum.MULTI_HOME;
            }
            RemoteIntegrationAdapter remoteIntegrationAdapter = new RemoteIntegrationAdapter(model, scope);
            returnIntegrations.add(remoteIntegrationAdapter);
        }

        return returnIntegrations;
    }

}
