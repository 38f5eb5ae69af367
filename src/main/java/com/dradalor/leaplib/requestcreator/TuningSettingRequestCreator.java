/*
 * Builds tuning-setting requests. Read targets a given href. Update targets the model's own href
 * and nests it under "TuningSettings", so a null model fails before any request is built.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.LeapTuningSettingModel;

import java.io.IOException;

public class TuningSettingRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getReadRequest(String tuningSettingHref) {
        return getBaseReadRequest(tuningSettingHref);
    }

    public static LeapRequestResponseModel getUpdateRequest(LeapTuningSettingModel tuningSettingModel)
            throws IOException {

        return getBaseUpdateRequest(tuningSettingModel.getHref(),
                "TuningSettings", tuningSettingModel);
    }

}
