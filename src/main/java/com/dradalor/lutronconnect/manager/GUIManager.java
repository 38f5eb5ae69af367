/*
 * Holds app-wide UI state in one lazily created instance: the last viewed domain object, the
 * level-editing flag, the selected schedule, a saved locale and the edit-mode warning preferences.
 * The last viewed object is cached in memory and also persisted on the default processor system as
 * a full path plus object type, so it can be rebuilt later by searching the default project's area
 * tree. Keypad buttons that should blink are kept in two synchronized maps keyed by LED component
 * ID. The first registration in a map posts a runnable on the main looper, which flashes every
 * entry and reposts itself until its map is empty.
 */
package com.dradalor.lutronconnect.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dradalor.analyticslib.DradalorAnalytics;
import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.KeypadControlHelper;
import com.dradalor.lutronconnect.common.TimeclockHelper;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.DradalorObjectType;
import com.dradalor.lutronconnect.model.ProcessorSystem;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.TimeClock;
import com.dradalor.lutronconnect.model.Zone;

import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Induces common rules and functionality across the app for
 * creating, activating, and managing the User Interface.
 *
 * <p>
 * Has singleton pattern to couple specific common business and
 * rules with particular context and GUI.
 */
public class GUIManager {
    private static final String TAG = "GUIManager ";
    /**
     * Empty-path sentinel meaning no object is saved; getObjectByPathAndObjectType compares
     * against it with equals and returns null on a match.
     */
    private static final String NO_OBJECT_SAVED = "";

    /**
     * In-memory cache of the last state object; while it is null, getLastStateObject tries to
     * rebuild it from the persisted path and type.
     */
    private DradalorDomainObject mLastStateObject;

    private boolean mLevelEditingState = false;

    private DradalorDomainObject mSelectedSchedule;

    // LED blink phase for the slow and rapid blinking buttons
    private boolean mSlowBlinkLEDStatus = false;
    private boolean mRapidBlinkLEDStatus = false;

    private Locale mOldLocale = null;

    /**
     * Keyed by LED component ID, so each LED has at most one entry. Besides the synchronizedMap
     * wrapper, callers lock on the map itself, because iterating values() needs the map's own
     * monitor held.
     */
    private final Map<Integer, KeypadControlHelper.ButtonInfo> mSlowBlinkButtons =
            Collections.synchronizedMap(new HashMap<>());
    private final Map<Integer, KeypadControlHelper.ButtonInfo> mRapidBlinkButtons =
            Collections.synchronizedMap(new HashMap<>());
    /**
     * Both handlers post to the main looper, so the blink runnables and the flash calls they make
     * run on the UI thread.
     */
    private final Handler mSlowBlinkHandler = new Handler(Looper.getMainLooper());
    private final Handler mRapidBlinkHandler = new Handler(Looper.getMainLooper());

    // Singleton
    private GUIManager() {
    }

    /**
     * Holder idiom: the instance is built when SingletonHolder is first touched, and the JVM's
     * class initialization makes that creation happen once even under concurrent first calls.
     */
    public static GUIManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void setLastStateObject(DradalorDomainObject dradalorObject) {
        // -1 tells the two-argument overload to leave the stored page number untouched.
        setLastStateObject(dradalorObject, -1);
    }

    /**
     * Updates the cache first, then persists path, type and optionally the page number through
     * SystemManager. If no system is loaded the exception is swallowed, so the cache changes but
     * nothing is persisted. A null object stores the empty path and Unknown type.
     */
    public void setLastStateObject(DradalorDomainObject dradalorObject, int objectPageNumber) {
        mLastStateObject = dradalorObject;

        // Persist the last state object.
        ProcessorSystem processorSystem;
        try {
            processorSystem = SystemManager.getInstance().getDefaultSystem();

            processorSystem.setLastStatePath(dradalorObject == null ? NO_OBJECT_SAVED : dradalorObject.getFullPath());
            processorSystem.setLastStateObjectType(dradalorObject == null ? DradalorObjectType.Unknown : dradalorObject.getObjectType());

            if (objectPageNumber != -1) {
                // With a null object and a real page number, 0 is stored instead of the given
                // number.
                processorSystem.setLastStateObjectPageNum(dradalorObject == null ? 0 : objectPageNumber);
            }

            SystemManager.getInstance().updateSystem(processorSystem);
        } catch (SystemNotLoadedException e) { }
    }

    /**
     * Clears only the cache; the persisted path stays, so the next getLastStateObject call
     * resolves it again from the system.
     */
    public void resetStateObjectsToNull() {
        mLastStateObject = null;
    }

    public DradalorDomainObject getLastStateObject(Context gettingContext) {
        AppLog.d(TAG + "getLastStateObject");
        if (mLastStateObject == null) {
            AppLog.d(TAG + "getLastStateObject last state is null");
            try {
                String lastStatePath = SystemManager.getInstance().getDefaultSystem().getLastStatePath();
                DradalorObjectType lastStateObjectType = SystemManager.getInstance().getDefaultSystem().getLastStateObjectType();
                // The lookup can return null; the cache then stays null and every later call
                // repeats the lookup.
                mLastStateObject = getObjectByPathAndObjectType(gettingContext, lastStatePath, lastStateObjectType);
                AppLog.d(TAG + "getLastStateObject lookup - Path:" + lastStatePath
                        + "  Type:" + lastStateObjectType
                        + "  Found:" + mLastStateObject);
            } catch (SystemNotLoadedException e) {
                AppLog.d(TAG + "getLastStateObject SystemNotLoadedException");
            }
        }

        return mLastStateObject;
    }

    /**
     * Returns null for a null or empty path, an unloaded project, or a caught
     * ConcurrentModificationException or SystemNotLoadedException. Example: an empty path returns
     * null without touching the project at all.
     */
    public static DradalorDomainObject getObjectByPathAndObjectType(Context gettingContext, String lastStatePath, DradalorObjectType lastStateType) {
        DradalorDomainObject objectFound = null;
        if ((lastStatePath != null) && !lastStatePath.equals(NO_OBJECT_SAVED)) {
            try {
                if (ProjectManager.getInstance().getDefaultProject().isLoaded()) {
                    switch (lastStateType) {
                        case ShadeGroup:
                            AppLog.d(TAG + "getShadeGroupByFullPath: " + lastStatePath);
                            objectFound = getShadeGroupByFullPath(lastStatePath);
                            break;
                        case Zone:
                            AppLog.d(TAG + "getZoneByFullPath: " + lastStatePath);
                            objectFound = getZoneByFullPath(lastStatePath);
                            break;
                        case Device:
                            AppLog.d(TAG + "getDeviceByFullPath: " + lastStatePath);
                            objectFound = getDeviceByFullPath(lastStatePath);
                            break;
                        case Area:
                            AppLog.d(TAG + "getAreaByFullPath: " + lastStatePath);
                            objectFound = getAreaByFullPath(lastStatePath);
                            break;
                        case TimeClock:
                            AppLog.d(TAG + "getTimeClockByFullPath: " + lastStatePath);
                            objectFound = getTimeClockByFullPath(gettingContext, lastStatePath);
                            break;
                        case HVAC:
                            AppLog.d(TAG + "getHVACByFullPath: " + lastStatePath);
                            objectFound = getHVACByFullPath(lastStatePath);
                            break;
                        default:
                            AppLog.d(TAG + "Project object found: " + lastStatePath);
                            // Reached by Unknown and by any other type not listed, so a non-empty
                            // path saved with such a type resolves to the root area.
                            objectFound = ProjectManager.getInstance().getDefaultProject().getRootArea();
                    }
                }
            } catch (ConcurrentModificationException | SystemNotLoadedException e) {
                AppLog.e(e);
            }
        }

        return objectFound;
    }

    /**
     * Linear scan of the enum by its numeric value; the first constant whose getValue equals the
     * argument wins, and Unknown is returned when none does.
     */
    public static DradalorObjectType getZoneObjectTypeFromInt(int integerType){
        for (DradalorObjectType l : DradalorObjectType.values()) {
            if (l.getValue() == integerType) {
                return l;
            }
        }
        return DradalorObjectType.Unknown;
    }

    public static Area getAreaByFullPath(String path){
       return findAreaByFullPath(ProjectManager.getInstance().getDefaultProject().getAreas(), path);
    }

    /**
     * Depth-first, case-insensitive search: each area is checked before its children, and children
     * are searched before the next sibling, so the first match in pre-order is returned.
     */
    private static Area findAreaByFullPath(List<Area> searchAreasList, String path) {
        Area foundArea = null;
        for (Area area : searchAreasList) {
            if (path.equalsIgnoreCase(area.getFullPath())){
                return area;
            } else {
                foundArea = findAreaByFullPath(area.getAreas(), path);
                if (foundArea != null){
                    return foundArea;
                }
            }
        }
        return null;
    }


    /**
     * Looks only at zones held directly by the root area; zones in nested areas are not searched.
     */
    private static Zone getZoneByFullPath(String zoneName) {
        try {
            for (Zone zone : ProjectManager.getInstance().getDefaultProject().getRootArea().getZones()){
                if (zoneName.equalsIgnoreCase(zone.getFullPath())){
                    return zone;
                }
            }

        } catch (SystemNotLoadedException e) {
            AppLog.e(TAG, "findZoneByFullPath failed: SystemNotLoaded", e);
        }

        return null;
    }

    /**
     * Output slot for the recursive device search; getDeviceByFullPath resets it to null before
     * each search and reads it afterwards.
     */
    private static Device mSearchDevice;


    private static Device getDeviceByFullPath(String deviceName) {
        mSearchDevice = null;
        findDeviceByFullPath(ProjectManager.getInstance().getDefaultProject().getAreas(), deviceName);

        return mSearchDevice;
    }


    /**
     * Unlike the area search this never stops early: every device in every area is compared, and
     * each match overwrites mSearchDevice, so the last match in pre-order is the one kept.
     */
    private static void findDeviceByFullPath(List<Area> searchAreasList, String deviceName) {
        for (Area area : searchAreasList) {
            for (DeviceGroup currentDeviceGroup : area.getAllDeviceGroups()) {
                for (Device currentDevice : currentDeviceGroup.getDevices()) {
                    if (deviceName.equalsIgnoreCase(currentDevice.getFullPath())){
                        mSearchDevice = currentDevice;
                    }
                }
            }
            findDeviceByFullPath(area.getAreas(), deviceName);
        }

    }


    private static ShadeGroup mSearchShadeGroup;

    private static ShadeGroup getShadeGroupByFullPath(String shadeGroupName) {
        mSearchShadeGroup = null;
        findShadeGroupByFullPath(ProjectManager.getInstance().getDefaultProject().getAreas(), shadeGroupName);

        return mSearchShadeGroup;
    }

    private static HVAC getHVACByFullPath(String HvacName) {
        if (ProjectManager.getInstance().getDefaultProject().isLoaded()) {
            for (HVAC currentHvac : ProjectManager.getInstance().getDefaultProject().getHvacs()) {

                // Matches by case-sensitive containment of the HVAC name anywhere in the path,
                // returning the first HVAC in project order. Example: path "/Home/Upstairs
                // Thermostat" matches an HVAC named "Upstairs Thermostat".
                if (HvacName.contains(currentHvac.getName())) {
                    return currentHvac;
                }

            }
        }
        return null;
    }


    /**
     * Same traversal as the device search: every area is visited and the last matching shade group
     * found wins.
     */
    private static void findShadeGroupByFullPath(List<Area> searchAreasList, String shadeGroupName) {
        for (Area area : searchAreasList) {
            for (Zone currentShade : area.getAllShadeGroups()) {
                if (shadeGroupName.equalsIgnoreCase(currentShade.getFullPath())){
                    // The cast throws ClassCastException if getAllShadeGroups yields a Zone that
                    // is not a ShadeGroup.
                    mSearchShadeGroup = (ShadeGroup) currentShade;
                }
            }
            findShadeGroupByFullPath(area.getAreas(), shadeGroupName);
        }
    }

    /**
     * Matches a time clock whose name ends the path after a slash, then attaches it to the area
     * named by the rest of the path. Example: "/Home/Kitchen/Morning" with name "Morning": indexOf
     * gives 14, minus 1 is 13, and substring(0, 13) is "/Home/Kitchen".
     */
    private static TimeClock getTimeClockByFullPath(Context timeClockContext, String timeClockPath) {
        if (ProjectManager.getInstance().getDefaultProject().isLoaded()) {
            for (TimeClock currentTimeClock : ProjectManager.getInstance().getDefaultProject().getTimeClocks()) {
                if (timeClockPath.endsWith("/" + currentTimeClock.getName())) {
                    Area parentArea = getAreaByFullPath(timeClockPath.substring(0, timeClockPath.indexOf(currentTimeClock.getName())-1));
                    // When the parent path names no area, the first child area of the root is used
                    // instead.
                    if (parentArea == null){
                        try {
                            parentArea = ProjectManager.getInstance().getDefaultProject().getRootArea().getAreas().get(0);
                        } catch (SystemNotLoadedException e){
                            return null;
                        }
                    }
                    // Mutates the shared TimeClock from the project list, so its parent stays set
                    // for every other holder of that object.
                    currentTimeClock.setParent(parentArea);
                    return currentTimeClock;
                }
            }
            // With a loaded project but no name match, the helper's normal-events time clock is
            // returned instead of null.
            return TimeclockHelper.getNormalEventsTimeclock(timeClockContext);
        }

        return null;
    }

    public boolean getLevelEditingState() {
        return mLevelEditingState;
    }

    public void setLevelEditingState(boolean levelEditingState) {
        mLevelEditingState = levelEditingState;
    }

    /**
     * Flips the flag in place; callers reading it afterwards see the inverted value.
     */
    public void toggleLevelEditingState() {
        mLevelEditingState = !mLevelEditingState;
    }

    public DradalorDomainObject getSelectedSchedule() {
        return mSelectedSchedule;
    }

    public void setSelectedSchedule(DradalorDomainObject newSchedule) {
        mSelectedSchedule = newSchedule;
    }

    /**
     * Stores the value later returned by getOldLocale; nothing here applies it to the app.
     */
    public void setLocale(Locale oldLocale) {
        mOldLocale = oldLocale;
    }

    public Locale getOldLocale() {
        return mOldLocale;
    }



    /**
     * Adds the button if its LED ID is new; when that makes the map size one, posts SlowBlink to
     * start the loop. If the ID exists with a different ButtonInfo instance, the new one replaces
     * it so flashes reach it, and no second runnable is posted.
     */
    public void registerSlowBlinkButton(KeypadControlHelper.ButtonInfo button) {
        synchronized (mSlowBlinkButtons) {
            if (!mSlowBlinkButtons.containsKey(button.getButton().getLed().getComponentID())) {
                mSlowBlinkButtons.put(button.getButton().getLed().getComponentID(), button);

                // Starting only on the first entry keeps a single SlowBlink chain running; posting
                // on every add would stack chains and multiply the flash rate.
                if (mSlowBlinkButtons.size() == 1) {
                    mSlowBlinkHandler.post(new SlowBlink());
                }
            }
            else {
                KeypadControlHelper.ButtonInfo alreadyExistingButton = mSlowBlinkButtons.get(button.getButton().getLed().getComponentID());

                if (alreadyExistingButton != button) {
                    mSlowBlinkButtons.put(button.getButton().getLed().getComponentID(), button);
                }
            }
        }
    }

    /**
     * Null buttons and buttons without an LED are ignored. Removing the last entry does not cancel
     * the handler; the running chain stops itself on its next tick when it finds the map empty.
     */
    public void unregisterSlowBlinkButton(KeypadControlHelper.ButtonInfo button) {
        synchronized (mSlowBlinkButtons) {
            if (button != null && button.getButton().getHasLED()) {
                mSlowBlinkButtons.remove(button.getButton().getLed().getComponentID());
            }
        }
    }

    /**
     * Same rules as registerSlowBlinkButton, but for the rapid map, starting a RapidBlink chain on
     * the first entry.
     */
    public void registerRapidBlinkButton(KeypadControlHelper.ButtonInfo button) {
        synchronized (mRapidBlinkButtons) {
            if (!mRapidBlinkButtons.containsKey(button.getButton().getLed().getComponentID())) {
                mRapidBlinkButtons.put(button.getButton().getLed().getComponentID(), button);

                if (mRapidBlinkButtons.size() == 1) {
                    mRapidBlinkHandler.post(new RapidBlink());
                }
            }
            else {
                KeypadControlHelper.ButtonInfo alreadyExistingButton = mRapidBlinkButtons.get(button.getButton().getLed().getComponentID());

                if (alreadyExistingButton != button) {
                    mRapidBlinkButtons.put(button.getButton().getLed().getComponentID(), button);
                }
            }
        }
    }

    /**
     * Same rules as unregisterSlowBlinkButton; an emptied map ends the rapid chain on its next
     * tick.
     */
    public void unregisterRapidBlinkButton(KeypadControlHelper.ButtonInfo button) {
        synchronized (mRapidBlinkButtons) {
            if (button != null && button.getButton().getHasLED()) {
                mRapidBlinkButtons.remove(button.getButton().getLed().getComponentID());
            }
        }
    }

    /**
     * Each tick flashes every registered button with the current phase, then flips the phase under
     * the map lock. Example: phase false gives flash(false) and then true; 500 ms later
     * flash(true) runs, so one full off/on cycle takes one second.
     */
    private class SlowBlink implements Runnable {
        @Override
        public void run() {
            // Animation - Glow
            synchronized (mSlowBlinkButtons) {
                for (KeypadControlHelper.ButtonInfo button : mSlowBlinkButtons.values()) {
                    button.flash(mSlowBlinkLEDStatus);
                }

                mSlowBlinkLEDStatus = !mSlowBlinkLEDStatus;
            }

            // The size check runs outside the lock; once the map is empty the chain is not
            // reposted, and the next registration restarts it.
            if (mSlowBlinkButtons.size() > 0) {
                try {
                    mSlowBlinkHandler.postDelayed(this, 500);
                }
                catch (IllegalStateException ex) {
                }
            }
        }
    }


    /**
     * Same tick logic as SlowBlink with a 50 ms delay, so one full off/on cycle takes 100 ms.
     */
    private class RapidBlink implements Runnable {
        @Override
        public void run() {
            // Animation - Glow
            synchronized (mRapidBlinkButtons) {
                for (KeypadControlHelper.ButtonInfo button : mRapidBlinkButtons.values()) {
                    button.flash(mRapidBlinkLEDStatus);
                }

                mRapidBlinkLEDStatus = !mRapidBlinkLEDStatus;
            }

            if (mRapidBlinkButtons.size() > 0) {
                try {
                    mRapidBlinkHandler.postDelayed(this, 50);
                }
                catch (IllegalStateException ex) {
                }
            }
        }
    }

    /**
     * Records the chosen mode in analytics, then writes both the warning-shown flag and the
     * live-editing choice through one editor; apply() commits them asynchronously.
     */
    public void setEditorWarningAccepted(boolean liveEditingEnabled, Context context){
        DradalorAnalytics.addAttributeValues("Initial Choice for Edit Mode",liveEditingEnabled? "Live mode":"Passive mode");
        DradalorAnalytics.tagEventWithOptions("Edit Mode");
        SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        sharedPrefEditor.putBoolean("com.dradalor.lutronhome.edit_mode_warning_shown", true)
                .putBoolean("com.dradalor.lutronhome.live_editing_enabled", liveEditingEnabled)
                .apply();
    }

    public boolean getEditorWarningAccepted(Context context){
        // Returns false when the warning-shown key has never been written.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("com.dradalor.lutronhome.edit_mode_warning_shown", false);
    }

    // Singleton holder
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first loaded, which happens on the first getInstance
         * call.
         */
        private final static GUIManager INSTANCE = new GUIManager();
    }
}
