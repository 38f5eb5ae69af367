/*
 * Abstract base for domain objects that carry programming made of actions and their presets.
 * Subclasses supply the action list and canBuild; this class derives the preset to program, the
 * special-programming check, and counts of lights, shades, fans and misc zones that the
 * programming targets, either in total or within an area subtree. Counting works the same way for
 * each kind: ProgrammingUtils.getProgrammingPresetAssignments(this) supplies the assignments, each
 * target integration ID is resolved through a static ProjectManager lookup, IDs that do not
 * resolve are logged and skipped, and the remaining zones are filtered by UI type. Nothing is
 * cached, so each count call fetches and resolves everything again.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.builder.utils.ProgrammingUtils;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.DradalorConstant;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.manager.ProjectManager;
import com.dradalor.lutronconnect.manager.SystemNotLoadedException;

import java.util.ArrayList;
import java.util.List;

public abstract class ProgrammableDradalorDomainObject extends DradalorDomainObject {

    private static final String LOGGER_TAG = ProgrammableDradalorDomainObject.class.getSimpleName();

    protected ProgrammableDradalorDomainObject(DradalorDomainObject parent, String name) {
        super(parent, name);
    }

    protected ProgrammableDradalorDomainObject(String name) {
        super(name);
    }

    public abstract List<Action> getActions();

    public abstract void addAction(Action action);

    public abstract boolean canBuild();

    /**
     * Finds the preset used for programming: a "Press On"/"Press" preset or a shared scene,
     * otherwise the first preset of a press action. An empty "Press On"/"Press" action gets a
     * new "Press On" preset.
     */
    public Preset getProgrammablePreset() {
        // Returns null when there are no actions. Example: actions [A "Release" with preset "Off",
        // B "Press On" with no presets]. A has no matching preset, then B is empty and named
        // "Press On", so a new "Press On" preset is added to B and returned.
        if (getActions() != null && getActions().size() != 0) {
            // First look for candidates with a press on
            // preset/action combo.
            for (Action action : getActions()) {
                // Actions are checked in list order, and each action is tested for the empty press
                // case before its presets are scanned, so the first action that matches either way
                // wins.
                if (action.getPresets().size() == 0 && action.getName() != null
                        && (action.getName().equals("Press On") || action.getName().equals("Press"))) {
                    // The new preset is added through action.getPresets() before it is returned,
                    // so the call changes the object's programming as well as reading it.
                    Preset newPreset = new Preset(null, "Press On");
                    action.getPresets().add(newPreset);
                    return newPreset;
                } else {
                    for (Preset preset : action.getPresets()) {
                        // A shared scene is accepted whatever its name.
                        if ((preset.getName() != null && (preset.getName().equals("Press On") || preset.getName().equals("Press")))
                                || preset.isSharedScene()) {
                            return preset;
                        }
                    }
                }
            }

            // At this point, there is no press/release preset in the entire action combos
            // In this case just take first preset as default
            for (Action action : getActions()) {
                // The fallback only considers press actions, so presets under other actions are
                // never returned; if no press action has a preset, the result is null.
                if (action.isPressAction() && action.getPresets().size() > 0) {
                    return action.getPresets().get(0);
                }
            }
        }
        return null;
    }

    private List<Zone> getLights() {
        // The assignments are not deduplicated, so two assignments to the same light add that zone
        // twice and both count.
        List<PresetAssignment> presetAssignments = ProgrammingUtils.getProgrammingPresetAssignments(this);
        List<Zone> lightZones = new ArrayList<>();
        for (PresetAssignment presetAssignment : presetAssignments) {
            LightZone lightZone = null;
            try {
                lightZone = ProjectManager.getLightFromIntegrationID(presetAssignment.getTargetIntegrationId());
            } catch (ObjectNotFoundException e) {
                AppLog.e(LOGGER_TAG, "Unable to get Light object from Integration id", e);
            }
            if (lightZone != null) {
                // Filter down programming items by UIType
                switch (lightZone.getUIType()) {
                    case DIMMED:
                    case SWITCHED:
                        lightZones.add(lightZone);
                        break;
                }
            }
        }
        return lightZones;
    }

    public boolean isZoneAssigned(Zone zone) {
        // A null zone or a zone without an integration ID gives false without fetching any
        // assignments.
        Integer zoneIntegrationId = null;
        if (zone != null) {
            zoneIntegrationId = zone.getIntegrationId();
        }
        if (zoneIntegrationId != null) {
            List<PresetAssignment> presetAssignments = ProgrammingUtils.getProgrammingPresetAssignments(this);
            for (PresetAssignment presetAssignment : presetAssignments) {
                // Compares values with equals and does no zone lookup or UI-type filtering, so it
                // can be true for a target that the count methods would skip.
                if (zoneIntegrationId.equals(presetAssignment.getTargetIntegrationId()))
                    return true;
            }
        }
        return false;
    }

    public int getNumberOfLights() {
        return getNumberOfLights(null);
    }

    public int getNumberOfLights(Area area) {

        // A null area means count across the whole project.
        if (area == null) {
            return getLights().size();
        } else {
            int counter = 0;
            Area currentArea;
            // Each zone's area chain is walked up toward the default project's root, comparing
            // areas by reference. Example: a zone in Kitchen, under Floor1, under the root, with
            // area set to Floor1: Kitchen does not match, the walk steps to Floor1, it matches,
            // and the count becomes 1. The break stops the walk after the first match, so each
            // zone is counted at most once.
            for (Zone zone : getLights()) {
                currentArea = zone.getArea();
                try {
                    while (currentArea != ProjectManager.getInstance().getDefaultProject().getRootArea()) {
                        if (currentArea == area) {
                            counter++;
                            break;
                        }
                        currentArea = (Area) currentArea.getParent();
                    }
                } catch (SystemNotLoadedException e) {
                    AppLog.e(e);
                    break;
                }
            }
            return counter;
        }
    }


    private List<Zone> getShades() {
        List<PresetAssignment> presetAssignments = ProgrammingUtils.getProgrammingPresetAssignments(this);
        List<Zone> shadeZones = new ArrayList<>();
        for (PresetAssignment presetAssignment : presetAssignments) {
            ShadeCategoryObject shadeZone = null;
            try {
                shadeZone = ProjectManager.getShadeCategoryObjectByIntegrationId(presetAssignment.getTargetIntegrationId());
            } catch (ObjectNotFoundException e) {
                AppLog.e(e);
            }
            if (shadeZone != null) {
                // Filter down programming items by UIType
                switch (shadeZone.getUIType()) {
                    case HORIZONTAL_SHEER:
                    case VENETIAN:
                    case SHADE:
                    case MOTOR:
                        shadeZones.add(shadeZone);
                        break;
                }
            }
        }
        return shadeZones;
    }

    public int getNumberOfShades() {
        return getNumberOfShades(null);
    }

    public int getNumberOfShades(Area area) {

        if (area == null) {
            return getShades().size();
        } else {
            int counter = 0;
            Area currentArea;
            // Same ancestor walk and stopping rules as the light count.
            for (Zone zone : getShades()) {
                currentArea = zone.getArea();
                try {
                    while (currentArea != ProjectManager.getInstance().getDefaultProject().getRootArea()) {
                        if (currentArea == area) {
                            counter++;
                            break;
                        }
                        currentArea = (Area) currentArea.getParent();
                    }
                } catch (SystemNotLoadedException e) {
                    AppLog.e(e);
                    break;
                }
            }
            return counter;
        }
    }

    private List<Zone> getFans() {
        List<PresetAssignment> presetAssignments = ProgrammingUtils.getProgrammingPresetAssignments(this);
        List<Zone> fanZones = new ArrayList<>();
        for (PresetAssignment presetAssignment : presetAssignments) {
            FanZone fanZone = null;
            try {
                fanZone = ProjectManager.getFanFromIntegrationID(presetAssignment.getTargetIntegrationId());
            } catch (ObjectNotFoundException e) {
                AppLog.e(e);
            }
            if (fanZone != null) {
                // Filter down programming items by UIType
                switch (fanZone.getUIType()) {
                    case FAN:
                    case SWITCHED_FAN:
                        fanZones.add(fanZone);
                        break;
                }
            }
        }
        return fanZones;
    }

    public int getNumberOfFans() {
        return getNumberOfFans(null);
    }

    public int getNumberOfFans(Area area) {

        if (area == null) {
            return getFans().size();
        } else {
            int counter = 0;
            Area currentArea;
            // Same ancestor walk and stopping rules as the light count.
            for (Zone zone : getFans()) {
                currentArea = zone.getArea();
                try {
                    while (currentArea != ProjectManager.getInstance().getDefaultProject().getRootArea()) {
                        if (currentArea == area) {
                            counter++;
                            break;
                        }
                        currentArea = (Area) currentArea.getParent();
                    }
                } catch (SystemNotLoadedException e) {
                    AppLog.e(e);
                    break;
                }
            }
            return counter;
        }
    }

    private List<Zone> getMiscZones() {
        List<PresetAssignment> presetAssignments = ProgrammingUtils.getProgrammingPresetAssignments(this);
        List<Zone> miscZones = new ArrayList<>();
        for (PresetAssignment presetAssignment : presetAssignments) {
            try {
                // The lookup and the MISC_SWITCHED filter are both inside the try, so a failed
                // lookup skips only that assignment.
                MiscZone miscZone = ProjectManager.getMiscFromIntegrationID(presetAssignment.getTargetIntegrationId());
                if (miscZone.getUIType() == DradalorConstant.UiTypes.MISC_SWITCHED)
                    miscZones.add(miscZone);
            } catch (ObjectNotFoundException e) {
                AppLog.e(e);
            }
        }
        return miscZones;
    }

    public int getNumberOfMiscZones() {
        return getNumberOfMiscZones(null);
    }

    public int getNumberOfMiscZones(Area area) {
        if (area == null) {
            return getMiscZones().size();
        } else {
            int counter = 0;
            Area currentArea;
            // Same ancestor walk and stopping rules as the light count.
            for (Zone zone : getMiscZones()) {
                currentArea = zone.getArea();
                try {
                    while (currentArea != ProjectManager.getInstance().getDefaultProject().getRootArea()) {
                        if (currentArea == area) {
                            counter++;
                            break;
                        }
                        currentArea = (Area) currentArea.getParent();
                    }
                } catch (SystemNotLoadedException e) {
                    AppLog.e(e);
                    break;
                }
            }
            return counter;
        }
    }

    /**
     * Method which checks if we have any special kind of programming setup for a button.
     */
    public boolean cannotBuildDueToSpecialProgramming() {
        // Starts false and is only ever set to true, so any one shared scene or area-targeted
        // assignment in any action makes the result true.
        boolean retVal = false;

        List<Action> actionList = getActions();
        for (Action action : actionList) {
            for (Preset preset : action.getPresets()) {

                // A shared scene counts as special programming.
                if (preset.isSharedScene()) {
                    retVal = true;
                    // This break leaves only the current action's preset loop; the outer loop goes
                    // on to the next action, and the result stays true.
                    break;
                }

                // Only the first resolvable assignment is checked; one that targets an area
                // counts as special programming.
                for (PresetAssignment presetAssignment : preset.getPresetAssignments()) {
                    try {
                        // An assignment whose lookup throws is logged and the next one is tried,
                        // so the check moves past unresolvable targets until one resolves.
                        Area area = ProjectManager.getAreaFromIntegrationID(presetAssignment.getTargetIntegrationId());
                        if (area != null)
                            retVal = true;
                        break;
                    } catch (ObjectNotFoundException e) {
                        AppLog.e(e);
                    }
                }
            }
        }

        return retVal;
    }
}
