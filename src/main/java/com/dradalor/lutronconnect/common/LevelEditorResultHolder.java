/*
 * Mutable result of a level edit: an error type code that starts at 0, and a new PresetAssignment
 * that stays null until set.
 */
package com.dradalor.lutronconnect.common;

import com.dradalor.lutronconnect.model.PresetAssignment;

public class LevelEditorResultHolder {
    private int error_type = 0;
    private PresetAssignment mPresetAssignment;

    public void setError_type(int et) {
        error_type = et;
    }

    public int getError_type() {
        return error_type;
    }

    public void setNewPresetAssignment(PresetAssignment presetAss) {
        mPresetAssignment = presetAss;
    }

    public PresetAssignment getNewPresetAssignment() {
        return mPresetAssignment;
    }
}
