/*
 * Holds the app's current Project in a lazily created singleton, and offers static lookups that
 * turn UUIDs or integration IDs into model objects. Each typed lookup calls the model's own loader
 * and throws ObjectNotFoundException when that loader returns null.
 * getDomainObjectFromIntegrationID and getButtonOrOutputFromUUID chain these lookups in a fixed
 * order, swallow each miss, and throw once only if every step fails. The instance's project is
 * swapped out by resetProject or lazyLoadProject. A static set of Cloud HVAC integration IDs,
 * shared by all callers, steers which dummy ID getNextDummyIntegrationID hands out.
 */
package com.dradalor.lutronconnect.manager;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.lhcexceptions.ObjectNotFoundException;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.FanZone;
import com.dradalor.lutronconnect.model.GreenMode;
import com.dradalor.lutronconnect.model.GreenModeStep;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.LightZone;
import com.dradalor.lutronconnect.model.DradalorDomainObject;
import com.dradalor.lutronconnect.model.MiscZone;
import com.dradalor.lutronconnect.model.Project;
import com.dradalor.lutronconnect.model.ShadeCategoryObject;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.ShadeZone;
import com.dradalor.lutronconnect.model.TimeClock;
import com.dradalor.lutronconnect.model.TimeClockEvent;
import com.dradalor.lutronconnect.model.TimeclockMode;
import com.dradalor.lutronconnect.model.Zone;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.greendao.DaoException;

/**
 * Manager class for managing the current Project.
 */
public class ProjectManager {
    private static final String TAG = "ProjectManager";
    /**
     * Starts as an empty Project from the constructor. resetProject replaces it with a new empty
     * one, and lazyLoadProject replaces it only with a non-null loaded one, so the shown code
     * never leaves it null.
     */
    private Project mDefaultProject = null;

    /*
     * Integration IDs registered as used by a Cloud HVAC. Dummy integration IDs handed out by
     * getNextDummyIntegrationID() skip every ID in this set.
     */
    private static final Set<Integer> mMapCloudHVACIntegrationID = new HashSet<>();

    /**
     * Private so that SingletonHolder is the only creator; the one instance starts with an empty,
     * unloaded Project.
     */
    private ProjectManager() {
        mDefaultProject = new Project();
    }

    /**
     * The holder class is initialised on the first call here, so the instance is created lazily,
     * and the JVM's class-initialisation locking makes that creation happen once.
     */
    public static ProjectManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Project getDefaultProject() {
        return this.mDefaultProject;
    }

    /**
     * Clears the ORM cache before swapping in a fresh Project, so that later loads do not hand
     * back objects cached from the previous project.
     */
    public void resetProject() {
        try {
            // Clear cache
            ProjectDaoHelper.getInstance().clearORMCache();
        }
        catch (DaoException daoException) {
            // A failed cache clear is only logged, so the project below is still replaced even
            // when the cache could not be cleared.
            AppLog.e(daoException);
        }

        // Callers that kept a reference from getDefaultProject still hold the old object; they
        // must fetch it again to see the new empty project.
        mDefaultProject = new Project();
    }

    /**
     * Turns a null result from Button.load into ObjectNotFoundException, so callers get either a
     * Button or an exception, never null.
     */
    public static Button getButtonFromUUID(String UUID) throws ObjectNotFoundException {
        Button button = Button.load(UUID);
        if (null == button) {
            throw new ObjectNotFoundException("There is not button with UUID: " + UUID);
        }
        return button;
    }


    public static Zone getOutputFromUUID(String UUID) throws ObjectNotFoundException {
        Zone zone = Zone.loadOutput(UUID);
        if (null == zone) {
            throw new ObjectNotFoundException("There is no Zone with UUID: " + UUID);
        }
        return zone;
    }

    /**
     * The private UUID lookups below follow the same pattern as getButtonFromUUID: load by UUID,
     * then throw if the loader returns null.
     */
    private static TimeClockEvent getTimeClockEventFromUUID(String UUID) throws ObjectNotFoundException {
        TimeClockEvent timeClockEvent = TimeClockEvent.loadTimeClockEvent(UUID);
        if (null == timeClockEvent) {
            throw new ObjectNotFoundException("There is no timeClockEvent with UUID: " + UUID);
        }
        return timeClockEvent;
    }

    private static TimeclockMode getTimeClockModeFromUUID(String UUID) throws ObjectNotFoundException {
        TimeclockMode timeclockMode = TimeclockMode.load(UUID);
        if (null == timeclockMode) {
            throw new ObjectNotFoundException("There is no TimeclockMode with UUID: " + UUID);
        }
        return timeclockMode;
    }

    private static GreenModeStep getGreenModeStepFromUUID(String UUID) throws ObjectNotFoundException {
        GreenModeStep greenModeStep = GreenModeStep.load(UUID);
        if (null == greenModeStep) {
            throw new ObjectNotFoundException("There is no GreenModeStep with UUID: " + UUID);
        }
        return greenModeStep;
    }

    /**
     * Tries the types in the order Zone, Area, Device, HVAC, TimeClock, GreenMode and returns the
     * first hit. If ID 12 matches both a Zone and a Device, the Zone is returned and the Device is
     * never loaded.
     */
    public static DradalorDomainObject getDomainObjectFromIntegrationID(Integer integrationID) throws ObjectNotFoundException {

        DradalorDomainObject dradalorDomainObject = null;

        AppLog.d(TAG, "getDomainObjectFromIntegrationID start fetching object for integration ID " + integrationID);

        // Zone is loaded directly rather than through getZoneFromIntegrationID, so a miss here
        // leaves null instead of raising an exception that would need catching.
        dradalorDomainObject = Zone.loadZoneByIntegrationId(integrationID);
        if (dradalorDomainObject == null) {
            try {

                // For integration ID 0 this returns null without throwing, so the null check below
                // still moves on to the Device lookup.
                dradalorDomainObject = getAreaFromIntegrationID(integrationID);
            } catch (ObjectNotFoundException objectNotFoundException) {
                //exception suppressed
            }
        }
        if (dradalorDomainObject == null) {
            try {

                dradalorDomainObject = getDeviceFromIntegrationID(integrationID);
            } catch (ObjectNotFoundException objectNotFoundException) {
                //exception suppressed
            }
        }

        if (dradalorDomainObject == null) {
            try {

                dradalorDomainObject = getHVACFromIntegrationID(integrationID);
            } catch (ObjectNotFoundException objectNotFoundException) {
                //exception suppressed
            }
        }

        // TimeClock integration ID should be different than the zero.
        if (null == dradalorDomainObject && integrationID != 0) {

            // With integration ID 0 the chain stops after Zone, Device and HVAC, because both the
            // TimeClock and GreenMode loaders are skipped.
            dradalorDomainObject = TimeClock.loadByIntegrationId(integrationID);
        }

        // Zero is the default integration ID, so it is not looked up as a GreenMode.
        if (null == dradalorDomainObject && integrationID != 0) {

            dradalorDomainObject = GreenMode.loadByIntegrationId(integrationID);
        }

        if (dradalorDomainObject == null) {
            AppLog.d(TAG, "There is no dradalor domain object with integration id: " + integrationID);
            // The exceptions from the typed lookups above were all swallowed, so this is the
            // single exception a caller sees for a complete miss.
            throw new ObjectNotFoundException("There is no dradalor domain object with integration id: " + integrationID);
        }

        // dradalorDomainObject cannot be null here because of the check above.
        AppLog.d(TAG, "getDomainObjectFromIntegrationID found object for integrationId: " + integrationID + " Object: " + dradalorDomainObject.getObjectType().name());
        return dradalorDomainObject;
    }

    /**
     * Unlike the chain above, this asks only the ShadeCategoryObject loader. The found object's
     * getUIType is logged, and a null result becomes ObjectNotFoundException.
     */
    public static ShadeCategoryObject getShadeCategoryObjectByIntegrationId(Integer integrationId) throws ObjectNotFoundException {

        AppLog.d(TAG, "getShadeCategoryObjectByIntegrationId start fetching object for integration ID " + integrationId);

        ShadeCategoryObject shadeCategoryObject = ShadeCategoryObject.loadShadeCategoryObjectByIntegrationId(integrationId);

        if (shadeCategoryObject == null) {
            AppLog.d(TAG, "There is no shadeCategoryObject with integration id: " + integrationId);
            throw new ObjectNotFoundException("There is no shadeCategoryObject with integration id: " + integrationId);
        }

        AppLog.d(TAG, "getShadeCategoryObjectByIntegrationId found shadeCategoryObject for integrationId: " + integrationId + " Object: " + shadeCategoryObject.getUIType().name());
        return shadeCategoryObject;

    }

    /**
     * This and the typed lookups below share one pattern: log the request, call the type's
     * loadByIntegrationId, throw ObjectNotFoundException on null, and log the hit.
     */
    public static Zone getZoneFromIntegrationID(Integer integerID) throws ObjectNotFoundException {
        AppLog.d(TAG, "getZoneFromIntegrationID start fetching Zone for integration ID " + integerID);
        Zone zone = Zone.loadZoneByIntegrationId(integerID);

        if (null == zone) {
            AppLog.d(TAG, "There is no zone object with integration id: " + integerID);
            throw new ObjectNotFoundException("There is no zone object with integration id: " + integerID);
        }

        AppLog.d(TAG, "getZoneFromIntegrationID found zone for integrationId: " + integerID);
        return zone;
    }


    /**
     * Goes straight to LightZone's own loader rather than filtering the result of
     * Zone.loadZoneByIntegrationId.
     */
    public static LightZone getLightFromIntegrationID(Integer integerID) throws ObjectNotFoundException {
        AppLog.d(TAG, "getLightFromIntegrationID start fetching LightZone for integration ID " + integerID);
        LightZone lightZone = LightZone.loadByIntegrationId(integerID);

        if (null == lightZone) {
            AppLog.d(TAG, "There is no LightZone object with integration id: " + integerID);
            throw new ObjectNotFoundException("There is no LightZone object with integration id: " + integerID);
        }

        AppLog.d(TAG, "getLightFromIntegrationID found LightZone for integrationId: " + integerID);
        return lightZone;
    }

    public static MiscZone getMiscFromIntegrationID(Integer integrationID) throws ObjectNotFoundException {
        AppLog.d(TAG, "getMiscFromIntegrationID start fetching MiscZone for integration ID " + integrationID);
        MiscZone miscZone = MiscZone.loadByIntegrationId(integrationID);

        if (null == miscZone) {
            AppLog.d(TAG, "There is no MiscZone object with integration id: " + integrationID);
            throw new ObjectNotFoundException("There is no MiscZone object with integration id: " + integrationID);
        }

        AppLog.d(TAG, "getMiscFromIntegrationID found MiscZone for integrationId: " + integrationID);
        return miscZone;
    }

    public static FanZone getFanFromIntegrationID(Integer integrationID) throws ObjectNotFoundException {
        AppLog.d(TAG, "getFanFromIntegrationID start fetching FanZone for integration ID " + integrationID);
        FanZone fanZone = FanZone.loadByIntegrationId(integrationID);

        if (null == fanZone) {
            AppLog.d(TAG, "There is no FanZone object with integration id: " + integrationID);
            throw new ObjectNotFoundException("There is no FanZone object with integration id: " + integrationID);
        }

        AppLog.d(TAG, "getFanFromIntegrationID found FanZone for integrationId: " + integrationID);
        return fanZone;
    }

    public static ShadeZone getShadeFromIntegrationID(Integer integrationID) throws ObjectNotFoundException {
        AppLog.d(TAG, "getShadeFromIntegrationID start fetching Shade for integration ID " + integrationID);
        ShadeZone shadeZone = ShadeZone.loadByIntegrationId(integrationID);

        if (null == shadeZone) {
            AppLog.d(TAG, "There is no Shade object with integration id: " + integrationID);
            throw new ObjectNotFoundException("There is no Shade object with integration id: " + integrationID);
        }

        AppLog.d(TAG, "getShadeFromIntegrationID found shade for integrationId: " + integrationID);
        return shadeZone;
    }

    public static ShadeGroup getShadeGroupFromIntegrationID(Integer integrationID) throws ObjectNotFoundException {
        AppLog.d(TAG, "getShadeGroupFromIntegrationID start fetching ShadeGroup for integration ID " + integrationID);
        ShadeGroup shadeGroup = ShadeGroup.loadByIntegrationId(integrationID);

        if (null == shadeGroup) {
            AppLog.d(TAG, "There is no ShadeGroup object with integration id: " + integrationID);
            throw new ObjectNotFoundException("There is no ShadeGroup object with integration id: " + integrationID);
        }

        AppLog.d(TAG, "getShadeGroupFromIntegrationID found ShadeGroup for integrationId: " + integrationID);
        return shadeGroup;
    }

    /**
     * The one typed lookup that can return null. For ID 0 it returns null instead of throwing, so
     * callers that pass 0 must handle a null Area.
     */
    public static Area getAreaFromIntegrationID(Integer integrationID) throws ObjectNotFoundException {
        // Don't try to load area if it is invalid area and there is no need to throw back
        if (integrationID == 0) {
            return null;
        }
        AppLog.d(TAG, "getAreaFromIntegrationID start fetching Area for integration ID " + integrationID);
        // Reached only for non-zero IDs; a miss on those throws like the other typed lookups.
        Area area = Area.loadByIntegrationId(integrationID);
        
        if (null == area) {
            AppLog.d(TAG, "There is no Area object with integration id: " + integrationID);
            throw new ObjectNotFoundException("There is no Area object with integration id: " + integrationID);
        }
        
        AppLog.d(TAG, "getAreaFromIntegrationID found Area for integrationId: " + integrationID);
        return area;
    }

    public static HVAC getHVACFromIntegrationID(Integer integrationID) throws ObjectNotFoundException {
        AppLog.d(TAG, "getHVACFromIntegrationID start fetching HVAC for integration ID " + integrationID);
        HVAC hvac = HVAC.loadByIntegrationId(integrationID);

        if (null == hvac) {
            AppLog.d(TAG, "There is no HVAC object with integration id: " + integrationID);
            throw new ObjectNotFoundException("There is no HVAC object with integration id: " + integrationID);
        }

        AppLog.d(TAG, "getHVACFromIntegrationID found HVAC for integrationId: " + integrationID);
        return hvac;
    }

    public static Device getDeviceFromIntegrationID(Integer integrationID) throws ObjectNotFoundException {
        AppLog.d(TAG, "getDeviceFromIntegrationID start fetching Device for integration ID " + integrationID);
        Device device = Device.loadByIntegrationId(integrationID);
        
        if (null == device) {
            AppLog.d(TAG, "There is no Device object with integration id: " + integrationID);
            throw new ObjectNotFoundException("There is no Device object with integration id: " + integrationID);
        }

        AppLog.d(TAG, "getDeviceFromIntegrationID found Device for integrationId: " + integrationID);
        return device;
    }

    /**
     * Tries a Button first and then a Zone output, so a UUID that matches both resolves to the
     * Button. A miss in both gives one ObjectNotFoundException.
     */
    public static DradalorDomainObject getButtonOrOutputFromUUID(String UUID) throws ObjectNotFoundException {

        DradalorDomainObject dradalorDomainObject = null;

        try {
            dradalorDomainObject = getButtonFromUUID(UUID);
        } catch (ObjectNotFoundException onfe) {
            //exception suppressed
        }


        if (dradalorDomainObject == null) {
            try {
                dradalorDomainObject = getOutputFromUUID(UUID);
            } catch (ObjectNotFoundException onfe) {
                //exception suppressed
            }
        }

        if (dradalorDomainObject == null) {
            throw new ObjectNotFoundException("There is not DradalorDomainObject with UUID: " + UUID);
        }

        return dradalorDomainObject;
    }

    /**
     * Keeps the current project when Project.load returns null or throws DaoException, so a failed
     * load never clears a project already in memory.
     */
    public void lazyLoadProject() {
        AppLog.d(TAG, "#Performance lazyLoadProject - Start");

        Project project;
        try {
            project = Project.load();
            // A null result is ignored rather than assigned, which preserves the rule that
            // mDefaultProject is never null.
            if (project != null) mDefaultProject = project;
        } catch (DaoException e) {
            AppLog.e(e);
        }

        AppLog.d(TAG, "#Performance lazyLoadProject - End");
    }

    /**
     * Returns the first integration ID, counting up from Integer.MIN_VALUE, that is not
     * already used by a cached Cloud HVAC.
     */
    public static int getNextDummyIntegrationID() {
        // Counts up from the lowest int. If the set holds MIN_VALUE and MIN_VALUE+1, the loop runs
        // twice and returns MIN_VALUE+2.
        int outIntegrationID = Integer.MIN_VALUE;

        // The returned ID is not added to the set, so repeated calls give the same value until a
        // caller registers it through addCloudHvacIntegrationIDToCache.
        while (checkDummyIntegrationIdUsed(outIntegrationID)) {
            outIntegrationID++;
        }

        return outIntegrationID;

    }

    ////////////////////////
    // Area Cloud HVAC Mapping utils

    public static void addCloudHvacIntegrationIDToCache(Integer integrationID) {
        // The set is static, so it outlives resetProject and project reloads; IDs added here keep
        // being skipped by getNextDummyIntegrationID.
        mMapCloudHVACIntegrationID.add(integrationID);
    }

    /**
     * Returns a boxed Boolean from the set's contains check; the only caller shown is
     * checkDummyIntegrationIdUsed.
     */
    private static Boolean getCloudHvacFromIntegrationID(Integer integerID) {
        return mMapCloudHVACIntegrationID.contains(integerID);
    }

    /**
     * Delegates to the Cloud HVAC set check. The Boolean is auto-unboxed by the while loop in
     * getNextDummyIntegrationID.
     */
    private static Boolean checkDummyIntegrationIdUsed(Integer integerID) {

        return getCloudHvacFromIntegrationID(integerID);
    }

    /**
     * Singleton Pattern
     */
    private static class SingletonHolder {
        /**
         * Created when SingletonHolder is first touched, which happens only inside getInstance.
         */
        private static final ProjectManager INSTANCE = new ProjectManager();
    }

}
