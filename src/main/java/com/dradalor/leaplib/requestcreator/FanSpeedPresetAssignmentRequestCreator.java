package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapFanSpeedAssignmentModel;
import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;

import java.io.IOException;

/**
 * Fan speed assignments live under a preset, so reads and creates append "/fanspeedassignment" to
 * the preset href.
 */
public class FanSpeedPresetAssignmentRequestCreator extends BaseRequestCreator {

    public static LeapRequestResponseModel getReadFanAssignmentsOnPresetRequest(String presetHref) {

        // For example, preset href "/preset/5" gives "/preset/5/fanspeedassignment".
        final String url = presetHref + "/fanspeedassignment";
        return getBaseReadRequest(url);
    }

    /**
     * Create fan speed assignment on preset.
     *
     * @param presetHref Preset href.
     * @param fanSpeedAssignment Fan speed assignment data model.
     * @return Create request
     * @throws IOException It will throws exception, If serialize assignment entity failure
     */
    public static LeapRequestResponseModel getCreateRequest(String presetHref,
                                                            LeapFanSpeedAssignmentModel fanSpeedAssignment)
            throws IOException {

        final String url = presetHref + "/fanspeedassignment";
        return getBaseCreateRequest(url, "FanSpeedAssignment", fanSpeedAssignment);
    }

    /**
     * Update fan speed assignment model.
     *
     * @param fanSpeedPresetAssignment Fan speed assignment data model.
     * @return Update request
     */
    public static LeapRequestResponseModel getUpdateRequest(LeapFanSpeedAssignmentModel fanSpeedPresetAssignment)
            throws IOException {

        // Updates address the assignment's own href rather than the preset path, so the model must
        // already carry an href from an earlier read or create.
        return getBaseUpdateRequest(fanSpeedPresetAssignment.getHref(), "FanSpeedAssignment", fanSpeedPresetAssignment);
    }

}
