/*
 * Answers whether a button's presets set lights or shades to some level, and copies edited preset
 * assignment values back onto the stored assignments. Each check walks button, then action, then
 * preset, then preset assignment, and classifies each assignment's target integration ID by
 * loading an editable zone, a shade group, an area with scenes or a level-editable device. A
 * target counts as a shade when its editable zone has a shade, venetian or horizontal sheer UI
 * type, or when no editable zone matches but a shade group does. An edit copies fields from a new
 * assignment onto the stored one with the same target in its parent preset. When that preset is
 * marked for multiple usage and as a shared scene, the stored values are then copied to the
 * presets loaded for its shared scene number.
 */
package com.dradalor.lutronconnect.manager;

import com.dradalor.lutronconnect.DradalorSparseArray;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.DradalorConstant.UiTypes;
import com.dradalor.lutronconnect.common.utils.DeviceUtils;
import com.dradalor.lutronconnect.model.Action;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.Preset;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.Scene;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.Zone;

import java.util.List;

public class LevelEditingManager {

    private final static String TAG = "LevelEditingManager";

    /**
     * Lookup from target integration ID to the stored assignments of the preset being edited; the
     * single instance reuses it, and each update clears and refills it so it never mixes presets.
     */
    private final DradalorSparseArray<PresetAssignment> mPresetAssignmentMap;

    /**
     * Returns the one shared instance, which is built the first time this is called, when the
     * holder class is initialised.
     */
    public static LevelEditingManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private LevelEditingManager() {
        mPresetAssignmentMap = new DradalorSparseArray<>();
    }

    private static class SingletonHolder {
        private static final LevelEditingManager INSTANCE = new LevelEditingManager();
    }

    /**
     * Returns true as soon as a matching assignment has a level from 1 to 100, whether set
     * directly or through a GOTO_SCENE scene. Otherwise it returns the last value stored in
     * result: false after a level-0 match, whatever the last scene check returned, or null if
     * nothing matched. When isCheckingLight is true only non-shade targets count; when false only
     * shades and shade groups count.
     */
    public Boolean hasSomeLevel(Button button, boolean isCheckingLight) {
        Boolean result = null;
        List<Action> actionList;
        if (button != null && (actionList = button.getActions()) != null) {
            for (Action action : actionList) {
                if (action.getPresets() != null) {
                    for (Preset preset : action.getPresets()) {
                        if (preset.getPresetAssignments() != null) {
                            for (PresetAssignment pa : preset.getPresetAssignments()) {
                                int integrationId = pa.getTargetIntegrationId();
                                // Computed for every assignment, but only read on the non-scene
                                // branch below.
                                final Boolean paIsAShade = isShadeOrShadeGroup(integrationId);
                                // A GOTO_SCENE assignment carries a scene number rather than a
                                // level, so its level is judged from that scene's own presets.
                                if (pa.getAssignmentType() == DradalorConstant.AssignmentTypes.GOTO_SCENE) {
                                    List<Scene> sceneList;
                                    // An area is only returned if it has scenes, so an area
                                    // without scenes falls through to the shade-group lookup,
                                    // which is tried only when checking shades.
                                    Area area = getAreaByIntegrationID(integrationId);
                                    if (area != null) {
                                        sceneList = area.getScenes();
                                    } else if (!isCheckingLight) {
                                        ShadeGroup shadeGroup = getShadeGroupByIntegrationID(integrationId);
                                        if (shadeGroup != null) {
                                            sceneList = shadeGroup.getScenes();
                                        } else {
                                            sceneList = null;
                                        }
                                    } else {
                                        sceneList = null;
                                    }
                                    if (sceneList != null) {
                                        // This assignment replaces any earlier false, and may
                                        // replace it with null when the scene has no matching
                                        // assignment.
                                        result = hasSomeLevel(sceneList, pa.getNumber(), isCheckingLight); // for GOTO_SCENE PA, check level for scene
                                        if (result != null && result) {
                                            return true;
                                        }
                                    }

                                } else if (isCheckingLight == !paIsAShade) {
                                    // Levels 1 to 100 mean "on/open to some level": for example,
                                    // 50 returns true at once, while 0 records false and 101 or
                                    // above leaves result unchanged.
                                    if ((pa.getLevel() < 101) && (pa.getLevel() > 0)) {
                                        return true;
                                    } else if (pa.getLevel() == 0) {
                                        result = false;
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }

        return result;
    }

    /**
     * Looks only at the first scene whose number equals sceneNum and applies the same level rules
     * as the public overload: true for any level from 1 to 100, false after a level-0 match, null
     * if the scene is absent or nothing matched.
     */
    private Boolean hasSomeLevel(List<Scene> sceneList, Integer sceneNum, boolean isCheckingLight) {
        Boolean result = null;
        if (sceneList != null) {
            for (Scene scene : sceneList) {
                if (scene.getSceneNumber() == sceneNum) {
                    if (scene.getPresets() != null) {
                        for (Preset preset : scene.getPresets()) {
                            if (preset.getPresetAssignments() != null) {
                                for (PresetAssignment pa : preset.getPresetAssignments()) {
                                    if (isCheckingLight != isShadeOrShadeGroup(pa.getTargetIntegrationId())) {
                                        if ((pa.getLevel() > 0) && (pa.getLevel() < 101)) {
                                            return true;
                                        } else if (pa.getLevel() == 0) {
                                            result = false;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Scene numbers are taken as unique in the list, so the search stops after the
                    // first match even if it found no level.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Copies only the fields that suit the target kind. A device target gets number and delay. A
     * lift-and-tilt zone gets level, tilt and delay. Any other zone gets level and delay, plus
     * fade when it is dimmed. A target that is neither gets no fields copied, but the shared-scene
     * step still runs.
     */
    public void updatePAs(final PresetAssignment newPA) {
        if (newPA == null)
            return;
        // The map is filled from the stored assignments of the preset being edited, newPA's parent;
        // this throws NullPointerException if that preset holds none for this target ID.
        mPresetAssignmentMap.clear();
        for (PresetAssignment pa : ((Preset) newPA.getParent()).getPresetAssignments()) {
            mPresetAssignmentMap.put(pa.getTargetIntegrationId(), pa);
        }
        PresetAssignment selectedPA = mPresetAssignmentMap.get(newPA.getTargetIntegrationId());
        // The class is taken from the stored assignment's ID, which equals newPA's ID because it
        // was looked up by that key.
        int devOrZone = checkIfDeviceOrZone(selectedPA.getTargetIntegrationId());
        if (devOrZone == 1) {
            selectedPA.setNumber(newPA.getNumber());
            selectedPA.setDelay(newPA.getDelay());
        } else if (devOrZone == 2) {
            Zone zone = getZoneByIntegrationID(newPA.getTargetIntegrationId());
            // Venetian and horizontal sheer zones have both lift and tilt, so tilt is copied and
            // fade is not.
            if (zone != null && (zone.getUIType() == UiTypes.VENETIAN || zone.getUIType() == UiTypes.HORIZONTAL_SHEER)) {
                selectedPA.setLevel(newPA.getLevel());
                selectedPA.setTilt(newPA.getTilt());
                selectedPA.setDelay(newPA.getDelay());
            } else {
                selectedPA.setLevel(newPA.getLevel());
                if (zone != null) {
                    // Fade is copied only for dimmed zones; shades and switched zones keep their
                    // stored fade.
                    if (zone.getUIType() == UiTypes.DIMMED) {
                        selectedPA.setFade(newPA.getFade());
                    }
                }
                selectedPA.setDelay(newPA.getDelay());
            }
        }
        // This is the same preset that filled the map, so its assignment list now already holds
        // the new values.
        Preset sharedPreset = (Preset) selectedPA.getParent();
        if (sharedPreset.isMultipleUsage() && sharedPreset.isSharedScene()) {

            // Update corresponding shared Scene PAs list.
            updateAllSharedPresets(sharedPreset);

        }
    }

    private Area getAreaByIntegrationID(int integrationId) {
        AppLog.d(TAG, "getAreaByIntegrationID: start");
        final Area area = Area.loadByIntegrationId(integrationId);
        if (area == null) {
            AppLog.d(TAG, "There is no Area object with integration id: " + integrationId);
            return null;
        }
        // Returning null for an area without scenes lets callers treat it as if no area matched.
        return area.hasScenes() ? area : null;
    }

    private boolean isDeviceIntegrationId(int integrationId) {
        boolean valid = false;
        Device device = Device.loadByIntegrationId(integrationId);
        if (device != null) {
            // A device that exists but whose type is not level editable is reported as not a
            // device.
            if (DeviceUtils.isLevelEditableDeviceType(device.getDeviceType())) {
                valid = true;
            }
        }
        return valid;
    }

    private boolean isShadeGroupIntegrationId(int integrationId) {
        AppLog.d(TAG, "isShadeGroupIntegrationId: Called");
        return getShadeGroupByIntegrationID(integrationId) != null;
    }

    private ShadeGroup getShadeGroupByIntegrationID(int integrationId) {
        AppLog.d(TAG, "isShadeGroupIntegrationId: started");
        return ShadeGroup.loadByIntegrationId(integrationId);
    }

    private boolean isZoneIntegrationId(int integrationId) {
        return getZoneByIntegrationID(integrationId) != null;
    }

    private Zone getZoneByIntegrationID(int integrationId) {
        Zone zone = Zone.loadZoneByIntegrationId(integrationId);
        if (zone != null) {
            // Zones whose output type is not level editable are hidden here, so every caller
            // treats them as absent; shade detection then falls back to the shade-group check.
            zone = isLevelEditableZoneType(zone.getOutputType()) ? zone : null;
        }
        return zone;
    }

    private List<Preset> getPresetsForSceneNumber(final int sharedSceneNumber) {
        return Preset.loadBySharedSceneNumber(sharedSceneNumber);
    }

    /**
     * Returns 1 for a level-editable device, 2 for a level-editable zone, 0 otherwise; the device
     * check runs first, so an ID matching both yields 1.
     */
    public int checkIfDeviceOrZone(int integrationID) {
        if (isDeviceIntegrationId(integrationID)) {
            return 1;
        } else if (isZoneIntegrationId(integrationID)) {
            return 2;
        }
        return 0;
    }

    private void updateAllSharedPresets(Preset sharedPreset) {

        // Every preset loaded for this shared scene number gets the values; each of its
        // assignments is matched by target ID against every assignment of the shared preset.
        List<Preset> presets = getPresetsForSceneNumber(sharedPreset.getSharedSceneNumber());
        if (presets != null) {
            for (Preset preset : presets) {

                for (PresetAssignment pa : preset.getPresetAssignments()) {
                    for (PresetAssignment sharedPA : sharedPreset.getPresetAssignments()) {
                        // Integer IDs are compared with equals so that equal values match even
                        // when they are boxed as different objects.
                        if (pa.getTargetIntegrationId().equals(sharedPA.getTargetIntegrationId())) {
                            pa.setFade(sharedPA.getFade());
                            pa.setDelay(sharedPA.getDelay());
                            pa.setLevel(sharedPA.getLevel());
                            pa.setTilt(sharedPA.getTilt());
                            pa.setNumber(sharedPA.getNumber());
                        }
                    }
                }
            }
        }
    }

    /**
     * True only for a level-editable zone whose UI type is venetian or horizontal sheer; a missing
     * or non-editable zone gives false.
     */
    public boolean getIfZoneHasLiftAndTilt(Integer id) {
        Zone zone = getZoneByIntegrationID(id);
        return zone != null && (zone.getUIType() == UiTypes.VENETIAN || zone.getUIType() == UiTypes.HORIZONTAL_SHEER);
    }

    /**
     * Returns 0 for no targets, 1 for lights only, 2 for shades only, 3 for both. For example, a
     * light assignment followed by a shade one moves result 0 to 1 to 3, and once at 3 no case
     * matches, so it stays there.
     */
    public int getControlsLightsShadesOrBoth(Device device) {
        List<Button> buttonList = device.getButtons();
        int result = 0; //nothing, has no control
        for (Button button : buttonList) {
            List<Action> actionList;
            if ((actionList = button.getActions()) != null) {
                for (Action action : actionList) {
                    if (action.getPresets() != null) {
                        for (Preset preset : action.getPresets()) {
                            if (preset.getPresetAssignments() != null) {
                                for (PresetAssignment pa : preset.getPresetAssignments()) {
                                    // Assignments without a target ID add nothing to the result.
                                    if (pa.getTargetIntegrationId() == null)
                                        continue;
                                    if (isShadeOrShadeGroup(pa.getTargetIntegrationId())) {
                                        // A shade target only moves the result upward: 0 becomes
                                        // 2, 1 becomes 3, and 2 or 3 are left alone.
                                        switch (result) {
                                            case 0:
                                                result = 2; //shades
                                                break;
                                            case 1:
                                                result = 3; //both
                                                break;
                                        }
                                    } else {
                                        switch (result) {
                                            case 0:
                                                result = 1; //lights
                                                break;
                                            case 2:
                                                result = 3; //both

                                                break;
                                        }
                                    }
                                }
                            }

                        }
                    }

                }
            }
        }

        return result;
    }

    /**
     * An editable zone decides by its UI type alone; only when no editable zone has this ID is the
     * shade-group table consulted.
     */
    private boolean isShadeOrShadeGroup(final int integrationID) {
        final Zone zone = getZoneByIntegrationID(integrationID);
        if (zone != null) {
            final UiTypes uiType = zone.getUIType();
            return uiType == UiTypes.SHADE ||
                    uiType == UiTypes.VENETIAN ||
                    uiType == UiTypes.HORIZONTAL_SHEER;
        } else {
            return isShadeGroupIntegrationId(integrationID);
        }
    }

    /**
     * A whitelist of load types whose levels may be edited; null and any type not listed give
     * false.
     */
    public static boolean isLevelEditableZoneType(DradalorConstant.LoadTypes zoneType) {
        if (zoneType != null) {
            switch (zoneType) {
                case INC:
                case FLUORESCENT_DB:
                case NEON_CC:
                case ELV:
                case MLV:
                case TU_WIRE:
                case ZERO_TO_TEN:
                case TEN_TO_ZERO_VOLT:
                case PWM_LOAD_TYPE:
                case TRIDONIC1:
                case TRIDONIC2:
                case AUTO_DETECT:
                case ECO_SYSTEM_FLUORESCENT:
                case TRIDONIC_FL_LOG_SCALE:
                case DALI_FL_LOG_SCALE:
                case ECO_10_BALLAST:
                case ECO_SYSTEM_BALLAST_MODULE:
                case NON_DIM:
                case NON_DIM_INC:
                case NON_DIM_FLUORESCENT:
                case NON_DIM_NEON_CC:
                case NON_DIM_ELV:
                case NON_DIM_MLV:
                case NON_DIM_40_60:
                case NON_DIM_LOFO:
                case ECO_SYSTEM_NON_DIM_FLUORESCENT:
                case SYSTEM_SHADE:
                case VENETIAN_BLIND:
                case CCO_MAINTAINED_LIGHTING:
                case CEILING_FAN_TYPE:
                case DALI:
                case SWITCHED_MOTOR:
                case RELAY:
                case SHEER_BLIND:
                case MOTOR:
                case EXHAUST_FAN_TYPE:
                case FAN_SWITCHED:
                case RECEPTACLE:
                case RELAY_LIGHTING:
                case CONSTANT_VOLTAGE_LED:
                case DMX_SINGLE_CHANNEL:
                    return true;
            }
        }
        return false;

    }

}
