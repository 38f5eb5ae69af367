/*
 * Converts integrations into view models for display. getViewModelForIntegration copies an
 * integration's fields, translates its type and scope through the caller's string maps, and merges
 * its pairing events into one entry per device UID. getViewModelsForIntegrationsGroupedByScope
 * runs that conversion on each integration, buckets the results by access scope, and returns them
 * keyed by translated scope name in scope order. Both methods use the same maps and timestamp
 * formatter.
 */
package com.dradalor.uicomponents.viewmodels.helpers;

import com.dradalor.sharedutils.integrations.enums.IntegrationAccessScopeEnum;
import com.dradalor.sharedutils.integrations.enums.IntegrationTypeEnum;
import com.dradalor.sharedutils.integrations.interfaces.IIntegration;
import com.dradalor.sharedutils.integrations.interfaces.IIntegrationPairingEvent;
import com.dradalor.sharedutils.integrations.interfaces.IPairingEventStringer;
import com.dradalor.uicomponents.viewmodels.IntegrationPairingEventViewModel;
import com.dradalor.uicomponents.viewmodels.IntegrationViewModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IntegrationHelper {

    /**
     * Package-private constructor; all members are static.
     */
    IntegrationHelper() {

    }

    public static IntegrationViewModel getViewModelForIntegration(IIntegration integration,
                                                                  Map<IntegrationTypeEnum, String> typeMapping,
                                                                  Map<IntegrationAccessScopeEnum, String> scopeMapping,
                                                                  IPairingEventStringer timestampStringer) {
        IntegrationViewModel viewModel = new IntegrationViewModel();

        viewModel.setIntegration(integration);

        viewModel.setName(integration.getName());
        viewModel.setDescription(integration.getDescription());
        viewModel.setRevocable(integration.isRevocable());
        // A scope or type with no entry in its map yields null for that display string.
        viewModel.setScope(scopeMapping.get(integration.getAccessScope()));
        viewModel.setType(typeMapping.get(integration.getType()));

        // Maps each device UID to the pairing model already added for it; the view model's own
        // list keeps first-seen order independently.
        Map<String, IntegrationPairingEventViewModel> pairingsByDeviceUid = new LinkedHashMap<>();

        for (IIntegrationPairingEvent pairing : integration.getIntegrationPairingEvents()) {
            IntegrationPairingEventViewModel currentPairingViewModel = pairingsByDeviceUid.get(pairing.getDeviceUID());
            // The formatter runs on every event, including repeats for a device already seen.
            String timestampString = timestampStringer.getString(pairing.getDate());

            if (currentPairingViewModel == null) {
                IntegrationPairingEventViewModel pairingViewModel = new IntegrationPairingEventViewModel();

                pairingViewModel.setDeviceUID(pairing.getDeviceUID());
                pairingViewModel.setDisplayName(pairing.getName());
                pairingViewModel.setTimestampDetails(timestampString);

                currentPairingViewModel = pairingViewModel;

                viewModel.addPairing(currentPairingViewModel);
            } else {
                // For a repeated UID the display name becomes the latest event's name and the
                // timestamp lines accumulate. Example: events for UID A at t1, B at t2 and A at t3
                // give two entries, A with t1 and t3 on separate lines and B with t2.
                currentPairingViewModel.setDisplayName(pairing.getName());
                currentPairingViewModel.setTimestampDetails(currentPairingViewModel.getTimestampDetails() + "\n" + timestampString);
            }

            pairingsByDeviceUid.put(pairing.getDeviceUID(), currentPairingViewModel);
        }

        return viewModel;
    }

    public static Map<String, List<IntegrationViewModel>> getViewModelsForIntegrationsGroupedByScope(
            List<IIntegration> integrationList,
            Map<IntegrationTypeEnum, String> typeMapping,
            Map<IntegrationAccessScopeEnum, String> scopeMapping,
            IPairingEventStringer timestampStringer) {

        // A TreeMap over enum keys iterates in the enum's declaration order, which fixes the
        // section order of the result.
        Map<IntegrationAccessScopeEnum, List<IntegrationViewModel>> builder = new TreeMap<>();

        for (IIntegration entry : integrationList) {
            IntegrationViewModel viewModel = getViewModelForIntegration(entry, typeMapping, scopeMapping, timestampStringer);

            List<IntegrationViewModel> tempList = builder.get(entry.getAccessScope());

            if (tempList != null) {
                tempList.add(viewModel);
            } else {
                List<IntegrationViewModel> newList = new ArrayList<>();
                newList.add(viewModel);

                builder.put(entry.getAccessScope(), newList);
            }
        }

        Map<String, List<IntegrationViewModel>> resultsMap = new LinkedHashMap<>();

        for (Map.Entry<IntegrationAccessScopeEnum, List<IntegrationViewModel>> entry : builder.entrySet()) {
            // Scopes with no translated name are left out of the result; if two scopes share a
            // name, the later scope's list replaces the earlier one.
            String translatedStructureTypeName = scopeMapping.get(entry.getKey());

            if (translatedStructureTypeName != null) {
                resultsMap.put(translatedStructureTypeName, entry.getValue());
            }
        }

        return resultsMap;
    }
}
