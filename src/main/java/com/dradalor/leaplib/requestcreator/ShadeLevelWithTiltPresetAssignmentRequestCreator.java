/*
 * Builds read, create and update requests for two parallel assignment kinds on a preset: plain
 * shade level with tilt and its when-closed variant. Both kinds use the same model class and
 * differ only in URL suffix and body key.
 */
package com.dradalor.leaplib.requestcreator;

import com.dradalor.leaplib.leapmodel.LeapRequestResponseModel;
import com.dradalor.leaplib.leapmodel.LeapShadeLevelWithTiltAssignmentModel;

import java.io.IOException;

public class ShadeLevelWithTiltPresetAssignmentRequestCreator extends BaseRequestCreator {

    /**
     * Reads list the assignments under the preset, so "/preset/9" gives
     * "/preset/9/shadelevelwithtiltassignment".
     */
    public static LeapRequestResponseModel getReadShadeLevelWithTiltAssignmentsOnPresetRequest(String presetUrl) {
        final String assignmentUrl = presetUrl + "/shadelevelwithtiltassignment";
        return getBaseReadRequest(assignmentUrl);
    }

    public static LeapRequestResponseModel getReadShadeLevelWithTiltWhenClosedAssignmentsOnPresetRequest(String presetUrl) {
        final String assignmentUrl = presetUrl + "/shadelevelwithtiltwhenclosedassignment";
        return getBaseReadRequest(assignmentUrl);
    }

    /**
     * Create targets the preset URL plus a suffix, whereas the update methods below target the
     * assignment's own href.
     */
    public static LeapRequestResponseModel getShadeLevelWithTiltCreateRequest(
            String presetUrl,
            LeapShadeLevelWithTiltAssignmentModel shadeWithTiltPresetAssignment)
            throws IOException {
        final String assignmentUrl = presetUrl + "/shadelevelwithtiltassignment";
        return getBaseCreateRequest(
                assignmentUrl,
                "ShadeLevelWithTiltAssignment",
                shadeWithTiltPresetAssignment);
    }

    /**
     * This uses the same model type as the plain create. Only the suffix and the
     * "ShadeLevelWithTiltWhenClosedAssignment" body key change, so the method chosen is what
     * selects the kind.
     */
    public static LeapRequestResponseModel getShadeLevelWithTiltWhenClosedCreateRequest(
            String presetUrl,
            LeapShadeLevelWithTiltAssignmentModel shadeWithTiltPresetAssignment)
            throws IOException {
        final String assignmentUrl = presetUrl + "/shadelevelwithtiltwhenclosedassignment";
        return getBaseCreateRequest(
                assignmentUrl,
                "ShadeLevelWithTiltWhenClosedAssignment",
                shadeWithTiltPresetAssignment);
    }

    public static LeapRequestResponseModel getShadeLevelWithTiltUpdateRequest(
            LeapShadeLevelWithTiltAssignmentModel shadeWithTiltPresetAssignment)
            throws IOException {
        return getBaseUpdateRequest(
                shadeWithTiltPresetAssignment.getHref(),
                "ShadeLevelWithTiltAssignment",
                shadeWithTiltPresetAssignment);
    }

    /**
     * Needs a non-null model with its href set. The body key is the only thing that distinguishes
     * this request from the plain update.
     */
    public static LeapRequestResponseModel getShadeLevelWithTiltWhenClosedUpdateRequest(
            LeapShadeLevelWithTiltAssignmentModel shadeWithTiltPresetAssignment)
            throws IOException {
        return getBaseUpdateRequest(
                shadeWithTiltPresetAssignment.getHref(),
                "ShadeLevelWithTiltWhenClosedAssignment",
                shadeWithTiltPresetAssignment);
    }

}
