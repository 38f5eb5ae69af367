/*
 * Builds phase-setting requests. Read targets a given href. Update targets the model's own href
 * and nests the model under "PhaseSettings", so that href must be populated first.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapPhaseSettingModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

import java.io.IOException;

public class PhaseSettingRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getReadRequest(String phaseSettingHref) {
        return getBaseReadRequest(phaseSettingHref);
    }

    public static LeapRequestResponseModel getUpdateRequest(LeapPhaseSettingModel phaseSettingModel) throws IOException {

        return getBaseUpdateRequest(phaseSettingModel.getHref(), "PhaseSettings", phaseSettingModel);
    }
}
