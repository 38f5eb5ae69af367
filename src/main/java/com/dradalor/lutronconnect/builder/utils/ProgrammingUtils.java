package com.dradalor.lutronconnect.builder.utils;

import com.dradalor.lutronconnect.model.Preset;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.ProgrammableDradalorDomainObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the programming of scenes and keypad buttons: the zone assignments of the preset that
 * programming edits.
 */
public final class ProgrammingUtils {

    private ProgrammingUtils() {
        //prevent instantiation
    }

    /**
     * @return the assignments of the object's programmable preset; an empty list when it has none.
     */
    public static List<PresetAssignment> getProgrammingPresetAssignments(final ProgrammableDradalorDomainObject programmableObject) {
        if (programmableObject == null) {
            // An empty list rather than null, so callers can iterate over the result without a
            // check.
            return new ArrayList<>();
        }
        return getProgrammingPresetAssignments(programmableObject.getProgrammablePreset());
    }

    /**
     * @return the preset's assignments; an empty list for no preset or a preset without any.
     */
    public static List<PresetAssignment> getProgrammingPresetAssignments(final Preset preset) {
        // A new list on each call: changing it leaves the preset's own list alone, though the
        // assignments themselves are shared.
        final List<PresetAssignment> presetAssignments = new ArrayList<>();
        if (preset != null && preset.getPresetAssignments() != null) {
            presetAssignments.addAll(preset.getPresetAssignments());
        }
        return presetAssignments;
    }
}
