/*
 * Builds and holds one greenDAO data-access object for each of thirty entity types, all bound to
 * one database and one identity-scope policy. The constructor takes a shared map of per-DAO
 * configurations and gives this session its own copy of each. It then sets up each copy's identity
 * scope, creates the DAO around that copy, and registers the DAO under its entity class so the
 * base session's generic entity methods can find it. Callers reach typed DAOs through the getters,
 * and clear() drops every cached entity at once without touching stored rows.
 */
package com.dradalor.lutronconnect.dao.helper.modeldao;

import com.dradalor.lutronconnect.dao.dataobject.JoinHvacWithArea;
import com.dradalor.lutronconnect.model.Action;
import com.dradalor.lutronconnect.model.Area;
import com.dradalor.lutronconnect.model.Button;
import com.dradalor.lutronconnect.model.DealerInfo;
import com.dradalor.lutronconnect.model.Device;
import com.dradalor.lutronconnect.model.DeviceGroup;
import com.dradalor.lutronconnect.model.FanZone;
import com.dradalor.lutronconnect.model.FavoriteObject;
import com.dradalor.lutronconnect.model.GreenMode;
import com.dradalor.lutronconnect.model.GreenModeStep;
import com.dradalor.lutronconnect.model.HVAC;
import com.dradalor.lutronconnect.model.HVACEvent;
import com.dradalor.lutronconnect.model.HVACSchedule;
import com.dradalor.lutronconnect.model.HolidayTimeClockEvent;
import com.dradalor.lutronconnect.model.LED;
import com.dradalor.lutronconnect.model.LightZone;
import com.dradalor.lutronconnect.model.MiscZone;
import com.dradalor.lutronconnect.model.MotorZone;
import com.dradalor.lutronconnect.model.Preset;
import com.dradalor.lutronconnect.model.PresetAssignment;
import com.dradalor.lutronconnect.model.Project;
import com.dradalor.lutronconnect.model.Scene;
import com.dradalor.lutronconnect.model.ShadeGroup;
import com.dradalor.lutronconnect.model.ShadeZone;
import com.dradalor.lutronconnect.model.SystemGeofence;
import com.dradalor.lutronconnect.model.TimeClock;
import com.dradalor.lutronconnect.model.TimeclockMode;
import com.dradalor.lutronconnect.model.WeeklyTimeClockEvent;
import com.dradalor.lutronconnect.notifications.DeviceStatusAlert;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Extends AbstractDaoSession, which supplies the database handle passed through super(db) and the
 * class-to-DAO registry that registerDao fills.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configurations, kept as fields so clear() can still reach each
     * identity scope after construction; each DAO below is built on the matching copy.
     */
    private final DaoConfig joinHvacWithAreaDaoConfig;
    private final DaoConfig actionDaoConfig;
    private final DaoConfig areaDaoConfig;
    private final DaoConfig buttonDaoConfig;
    private final DaoConfig dealerInfoDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig deviceGroupDaoConfig;
    private final DaoConfig fanZoneDaoConfig;
    private final DaoConfig favoriteObjectDaoConfig;
    private final DaoConfig greenModeDaoConfig;
    private final DaoConfig greenModeStepDaoConfig;
    private final DaoConfig hVACDaoConfig;
    private final DaoConfig hVACEventDaoConfig;
    private final DaoConfig hVACScheduleDaoConfig;
    private final DaoConfig holidayTimeClockEventDaoConfig;
    private final DaoConfig lEDDaoConfig;
    private final DaoConfig lightZoneDaoConfig;
    private final DaoConfig miscZoneDaoConfig;
    private final DaoConfig motorZoneDaoConfig;
    private final DaoConfig presetDaoConfig;
    private final DaoConfig presetAssignmentDaoConfig;
    private final DaoConfig projectDaoConfig;
    private final DaoConfig sceneDaoConfig;
    private final DaoConfig shadeGroupDaoConfig;
    private final DaoConfig shadeZoneDaoConfig;
    private final DaoConfig systemGeofenceDaoConfig;
    private final DaoConfig timeClockDaoConfig;
    private final DaoConfig timeclockModeDaoConfig;
    private final DaoConfig weeklyTimeClockEventDaoConfig;
    private final DaoConfig deviceStatusAlertDaoConfig;

    /**
     * One DAO per entity, final and created once in the constructor, so every getter returns the
     * same instance for the whole life of the session.
     */
    private final JoinHvacWithAreaDao joinHvacWithAreaDao;
    private final ActionDao actionDao;
    private final AreaDao areaDao;
    private final ButtonDao buttonDao;
    private final DealerInfoDao dealerInfoDao;
    private final DeviceDao deviceDao;
    private final DeviceGroupDao deviceGroupDao;
    private final FanZoneDao fanZoneDao;
    private final FavoriteObjectDao favoriteObjectDao;
    private final GreenModeDao greenModeDao;
    private final GreenModeStepDao greenModeStepDao;
    private final HVACDao hVACDao;
    private final HVACEventDao hVACEventDao;
    private final HVACScheduleDao hVACScheduleDao;
    private final HolidayTimeClockEventDao holidayTimeClockEventDao;
    private final LEDDao lEDDao;
    private final LightZoneDao lightZoneDao;
    private final MiscZoneDao miscZoneDao;
    private final MotorZoneDao motorZoneDao;
    private final PresetDao presetDao;
    private final PresetAssignmentDao presetAssignmentDao;
    private final ProjectDao projectDao;
    private final SceneDao sceneDao;
    private final ShadeGroupDao shadeGroupDao;
    private final ShadeZoneDao shadeZoneDao;
    private final SystemGeofenceDao systemGeofenceDao;
    private final TimeClockDao timeClockDao;
    private final TimeclockModeDao timeclockModeDao;
    private final WeeklyTimeClockEventDao weeklyTimeClockEventDao;
    private final DeviceStatusAlertDao deviceStatusAlertDao;

    /**
     * Expects daoConfigMap to hold an entry for each of the thirty DAO classes; a missing key
     * makes Map.get return null and the clone call throw NullPointerException, so no session is
     * built. The type argument applies to every DAO alike, so one session cannot cache some
     * entities and not others.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Java requires the base constructor to run first, and it also ensures the database is set
        // before any DAO is created against this session.
        super(db);

        // Cloning keeps the identity scope initialized on the next line private to this session;
        // calling initIdentityScope on the map entry itself would change the shared entry that
        // other sessions built from the same map also start from.
        joinHvacWithAreaDaoConfig = daoConfigMap.get(JoinHvacWithAreaDao.class).clone();
        // Under a session scope, loading the same key twice through one DAO returns the same
        // object; with IdentityScopeType.None no entity objects are cached at all.
        joinHvacWithAreaDaoConfig.initIdentityScope(type);

        actionDaoConfig = daoConfigMap.get(ActionDao.class).clone();
        actionDaoConfig.initIdentityScope(type);

        areaDaoConfig = daoConfigMap.get(AreaDao.class).clone();
        areaDaoConfig.initIdentityScope(type);

        buttonDaoConfig = daoConfigMap.get(ButtonDao.class).clone();
        buttonDaoConfig.initIdentityScope(type);

        dealerInfoDaoConfig = daoConfigMap.get(DealerInfoDao.class).clone();
        dealerInfoDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        deviceGroupDaoConfig = daoConfigMap.get(DeviceGroupDao.class).clone();
        deviceGroupDaoConfig.initIdentityScope(type);

        fanZoneDaoConfig = daoConfigMap.get(FanZoneDao.class).clone();
        fanZoneDaoConfig.initIdentityScope(type);

        favoriteObjectDaoConfig = daoConfigMap.get(FavoriteObjectDao.class).clone();
        favoriteObjectDaoConfig.initIdentityScope(type);

        greenModeDaoConfig = daoConfigMap.get(GreenModeDao.class).clone();
        greenModeDaoConfig.initIdentityScope(type);

        greenModeStepDaoConfig = daoConfigMap.get(GreenModeStepDao.class).clone();
        greenModeStepDaoConfig.initIdentityScope(type);

        hVACDaoConfig = daoConfigMap.get(HVACDao.class).clone();
        hVACDaoConfig.initIdentityScope(type);

        hVACEventDaoConfig = daoConfigMap.get(HVACEventDao.class).clone();
        hVACEventDaoConfig.initIdentityScope(type);

        hVACScheduleDaoConfig = daoConfigMap.get(HVACScheduleDao.class).clone();
        hVACScheduleDaoConfig.initIdentityScope(type);

        holidayTimeClockEventDaoConfig = daoConfigMap.get(HolidayTimeClockEventDao.class).clone();
        holidayTimeClockEventDaoConfig.initIdentityScope(type);

        lEDDaoConfig = daoConfigMap.get(LEDDao.class).clone();
        lEDDaoConfig.initIdentityScope(type);

        lightZoneDaoConfig = daoConfigMap.get(LightZoneDao.class).clone();
        lightZoneDaoConfig.initIdentityScope(type);

        miscZoneDaoConfig = daoConfigMap.get(MiscZoneDao.class).clone();
        miscZoneDaoConfig.initIdentityScope(type);

        motorZoneDaoConfig = daoConfigMap.get(MotorZoneDao.class).clone();
        motorZoneDaoConfig.initIdentityScope(type);

        presetDaoConfig = daoConfigMap.get(PresetDao.class).clone();
        presetDaoConfig.initIdentityScope(type);

        presetAssignmentDaoConfig = daoConfigMap.get(PresetAssignmentDao.class).clone();
        presetAssignmentDaoConfig.initIdentityScope(type);

        projectDaoConfig = daoConfigMap.get(ProjectDao.class).clone();
        projectDaoConfig.initIdentityScope(type);

        sceneDaoConfig = daoConfigMap.get(SceneDao.class).clone();
        sceneDaoConfig.initIdentityScope(type);

        shadeGroupDaoConfig = daoConfigMap.get(ShadeGroupDao.class).clone();
        shadeGroupDaoConfig.initIdentityScope(type);

        shadeZoneDaoConfig = daoConfigMap.get(ShadeZoneDao.class).clone();
        shadeZoneDaoConfig.initIdentityScope(type);

        systemGeofenceDaoConfig = daoConfigMap.get(SystemGeofenceDao.class).clone();
        systemGeofenceDaoConfig.initIdentityScope(type);

        timeClockDaoConfig = daoConfigMap.get(TimeClockDao.class).clone();
        timeClockDaoConfig.initIdentityScope(type);

        timeclockModeDaoConfig = daoConfigMap.get(TimeclockModeDao.class).clone();
        timeclockModeDaoConfig.initIdentityScope(type);

        weeklyTimeClockEventDaoConfig = daoConfigMap.get(WeeklyTimeClockEventDao.class).clone();
        weeklyTimeClockEventDaoConfig.initIdentityScope(type);

        deviceStatusAlertDaoConfig = daoConfigMap.get(DeviceStatusAlertDao.class).clone();
        deviceStatusAlertDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config is scoped, because each receives its config and a
        // back-reference to this session and takes the identity scope from that config when
        // constructed; building one earlier would hand it a config whose scope is not yet set.
        joinHvacWithAreaDao = new JoinHvacWithAreaDao(joinHvacWithAreaDaoConfig, this);
        actionDao = new ActionDao(actionDaoConfig, this);
        areaDao = new AreaDao(areaDaoConfig, this);
        buttonDao = new ButtonDao(buttonDaoConfig, this);
        dealerInfoDao = new DealerInfoDao(dealerInfoDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        deviceGroupDao = new DeviceGroupDao(deviceGroupDaoConfig, this);
        fanZoneDao = new FanZoneDao(fanZoneDaoConfig, this);
        favoriteObjectDao = new FavoriteObjectDao(favoriteObjectDaoConfig, this);
        greenModeDao = new GreenModeDao(greenModeDaoConfig, this);
        greenModeStepDao = new GreenModeStepDao(greenModeStepDaoConfig, this);
        hVACDao = new HVACDao(hVACDaoConfig, this);
        hVACEventDao = new HVACEventDao(hVACEventDaoConfig, this);
        hVACScheduleDao = new HVACScheduleDao(hVACScheduleDaoConfig, this);
        holidayTimeClockEventDao = new HolidayTimeClockEventDao(holidayTimeClockEventDaoConfig, this);
        lEDDao = new LEDDao(lEDDaoConfig, this);
        lightZoneDao = new LightZoneDao(lightZoneDaoConfig, this);
        miscZoneDao = new MiscZoneDao(miscZoneDaoConfig, this);
        motorZoneDao = new MotorZoneDao(motorZoneDaoConfig, this);
        presetDao = new PresetDao(presetDaoConfig, this);
        presetAssignmentDao = new PresetAssignmentDao(presetAssignmentDaoConfig, this);
        projectDao = new ProjectDao(projectDaoConfig, this);
        sceneDao = new SceneDao(sceneDaoConfig, this);
        shadeGroupDao = new ShadeGroupDao(shadeGroupDaoConfig, this);
        shadeZoneDao = new ShadeZoneDao(shadeZoneDaoConfig, this);
        systemGeofenceDao = new SystemGeofenceDao(systemGeofenceDaoConfig, this);
        timeClockDao = new TimeClockDao(timeClockDaoConfig, this);
        timeclockModeDao = new TimeclockModeDao(timeclockModeDaoConfig, this);
        weeklyTimeClockEventDao = new WeeklyTimeClockEventDao(weeklyTimeClockEventDaoConfig, this);
        deviceStatusAlertDao = new DeviceStatusAlertDao(deviceStatusAlertDaoConfig, this);

        // Registration maps each entity class to its DAO in the base session, which is how
        // session-level calls such as insert(entity) or load(Class, key) pick a DAO. An entity
        // class left unregistered would make those calls fail. Each class appears once here, so no
        // registration replaces another.
        registerDao(JoinHvacWithArea.class, joinHvacWithAreaDao);
        registerDao(Action.class, actionDao);
        registerDao(Area.class, areaDao);
        registerDao(Button.class, buttonDao);
        registerDao(DealerInfo.class, dealerInfoDao);
        registerDao(Device.class, deviceDao);
        registerDao(DeviceGroup.class, deviceGroupDao);
        registerDao(FanZone.class, fanZoneDao);
        registerDao(FavoriteObject.class, favoriteObjectDao);
        registerDao(GreenMode.class, greenModeDao);
        registerDao(GreenModeStep.class, greenModeStepDao);
        registerDao(HVAC.class, hVACDao);
        registerDao(HVACEvent.class, hVACEventDao);
        registerDao(HVACSchedule.class, hVACScheduleDao);
        registerDao(HolidayTimeClockEvent.class, holidayTimeClockEventDao);
        registerDao(LED.class, lEDDao);
        registerDao(LightZone.class, lightZoneDao);
        registerDao(MiscZone.class, miscZoneDao);
        registerDao(MotorZone.class, motorZoneDao);
        registerDao(Preset.class, presetDao);
        registerDao(PresetAssignment.class, presetAssignmentDao);
        registerDao(Project.class, projectDao);
        registerDao(Scene.class, sceneDao);
        registerDao(ShadeGroup.class, shadeGroupDao);
        registerDao(ShadeZone.class, shadeZoneDao);
        registerDao(SystemGeofence.class, systemGeofenceDao);
        registerDao(TimeClock.class, timeClockDao);
        registerDao(TimeclockMode.class, timeclockModeDao);
        registerDao(WeeklyTimeClockEvent.class, weeklyTimeClockEventDao);
        // DeviceStatusAlert comes from the notifications package rather than the model package,
        // yet it is registered like the model entities and shares the same database and scope
        // policy.
        registerDao(DeviceStatusAlert.class, deviceStatusAlertDao);
    }
    
    /**
     * Empties the identity scope of every DAO so that later loads read fresh objects from the
     * database; stored rows are untouched. For example, under a session scope, loading an Area
     * with key 5 twice yields one object. After clear(), the next load of key 5 builds a new
     * object, and the earlier one is no longer the cached instance.
     */
    public void clear() {
        // Clearing goes through the config fields, which hold the same scope objects the DAOs read
        // from, so the DAOs themselves need no call; the list must stay in step with the thirty
        // configs created in the constructor.
        joinHvacWithAreaDaoConfig.clearIdentityScope();
        actionDaoConfig.clearIdentityScope();
        areaDaoConfig.clearIdentityScope();
        buttonDaoConfig.clearIdentityScope();
        dealerInfoDaoConfig.clearIdentityScope();
        deviceDaoConfig.clearIdentityScope();
        deviceGroupDaoConfig.clearIdentityScope();
        fanZoneDaoConfig.clearIdentityScope();
        favoriteObjectDaoConfig.clearIdentityScope();
        greenModeDaoConfig.clearIdentityScope();
        greenModeStepDaoConfig.clearIdentityScope();
        hVACDaoConfig.clearIdentityScope();
        hVACEventDaoConfig.clearIdentityScope();
        hVACScheduleDaoConfig.clearIdentityScope();
        holidayTimeClockEventDaoConfig.clearIdentityScope();
        lEDDaoConfig.clearIdentityScope();
        lightZoneDaoConfig.clearIdentityScope();
        miscZoneDaoConfig.clearIdentityScope();
        motorZoneDaoConfig.clearIdentityScope();
        presetDaoConfig.clearIdentityScope();
        presetAssignmentDaoConfig.clearIdentityScope();
        projectDaoConfig.clearIdentityScope();
        sceneDaoConfig.clearIdentityScope();
        shadeGroupDaoConfig.clearIdentityScope();
        shadeZoneDaoConfig.clearIdentityScope();
        systemGeofenceDaoConfig.clearIdentityScope();
        timeClockDaoConfig.clearIdentityScope();
        timeclockModeDaoConfig.clearIdentityScope();
        weeklyTimeClockEventDaoConfig.clearIdentityScope();
        deviceStatusAlertDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor. Because the field is final, a caller
     * holding the reference keeps a working DAO even across clear(), which empties caches but
     * replaces nothing.
     */
    public JoinHvacWithAreaDao getJoinHvacWithAreaDao() {
        return joinHvacWithAreaDao;
    }

    public ActionDao getActionDao() {
        return actionDao;
    }

    public AreaDao getAreaDao() {
        return areaDao;
    }

    public ButtonDao getButtonDao() {
        return buttonDao;
    }

    public DealerInfoDao getDealerInfoDao() {
        return dealerInfoDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public DeviceGroupDao getDeviceGroupDao() {
        return deviceGroupDao;
    }

    public FanZoneDao getFanZoneDao() {
        return fanZoneDao;
    }

    public FavoriteObjectDao getFavoriteObjectDao() {
        return favoriteObjectDao;
    }

    public GreenModeDao getGreenModeDao() {
        return greenModeDao;
    }

    public GreenModeStepDao getGreenModeStepDao() {
        return greenModeStepDao;
    }

    /**
     * The HVAC getters keep the entity's capitals in their names while their fields begin with a
     * lowercase h, so a search for a field needs that spelling.
     */
    public HVACDao getHVACDao() {
        return hVACDao;
    }

    public HVACEventDao getHVACEventDao() {
        return hVACEventDao;
    }

    public HVACScheduleDao getHVACScheduleDao() {
        return hVACScheduleDao;
    }

    public HolidayTimeClockEventDao getHolidayTimeClockEventDao() {
        return holidayTimeClockEventDao;
    }

    /**
     * Same naming as the HVAC getters: the method uses LED while the field it returns is lEDDao.
     */
    public LEDDao getLEDDao() {
        return lEDDao;
    }

    public LightZoneDao getLightZoneDao() {
        return lightZoneDao;
    }

    public MiscZoneDao getMiscZoneDao() {
        return miscZoneDao;
    }

    public MotorZoneDao getMotorZoneDao() {
        return motorZoneDao;
    }

    public PresetDao getPresetDao() {
        return presetDao;
    }

    public PresetAssignmentDao getPresetAssignmentDao() {
        return presetAssignmentDao;
    }

    public ProjectDao getProjectDao() {
        return projectDao;
    }

    public SceneDao getSceneDao() {
        return sceneDao;
    }

    public ShadeGroupDao getShadeGroupDao() {
        return shadeGroupDao;
    }

    public ShadeZoneDao getShadeZoneDao() {
        return shadeZoneDao;
    }

    public SystemGeofenceDao getSystemGeofenceDao() {
        return systemGeofenceDao;
    }

    public TimeClockDao getTimeClockDao() {
        return timeClockDao;
    }

    public TimeclockModeDao getTimeclockModeDao() {
        return timeclockModeDao;
    }

    public WeeklyTimeClockEventDao getWeeklyTimeClockEventDao() {
        return weeklyTimeClockEventDao;
    }

    /**
     * Last of the getters. A new entity type needs a config field, a DAO field, the
     * clone-and-scope pair, construction, registration, a clearIdentityScope call in clear() and a
     * getter like this one. If any step is missing, the type is either left out of clear() or
     * cannot be reached through the session.
     */
    public DeviceStatusAlertDao getDeviceStatusAlertDao() {
        return deviceStatusAlertDao;
    }

}
