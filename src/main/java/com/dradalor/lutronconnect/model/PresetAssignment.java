/*
 * Models one entry of a preset: a target integration id and number with level, tilt, fade, delay
 * and assignment type, linked to its Preset through parentId and stored with greenDAO's
 * PresetAssignmentDao. insert upserts by id, copying the incoming values onto an existing row
 * through merge. update and delete attach the entity to the shared ProjectDaoHelper session
 * instead of failing when detached. equals and hashCode compare values, which Preset relies on for
 * contains and remove. getDevice and getTimeclock walk the getParent chain upward.
 */
package com.dradalor.lutronconnect.model;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.common.DradalorConstant.AssignmentTypes;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.PresetAssignmentDao;

import org.greenrobot.greendao.DaoException;

/**
 * PresetAssignment class represents a DradalorPresetAssignment item
 */
public class PresetAssignment extends DradalorDomainObject implements IDradalorUUIDObject {
    private final static String TAG = PresetAssignment.class.getSimpleName();

    // Fields --------------------------------------------------------------------------------------
    private String UUID;
    private Long id;

    // Scope
    private Integer number;
    private Integer tilt;
    private Integer level;
    /**
     * The first two constructors reset fade and delay to this value; the full constructor stores
     * whatever it gets, null included.
     */
    private String fade ="00:00:00";
    private String delay ="00:00:00";
    private Integer targetIntegrationId;
    private AssignmentTypes assignmentType;
    private String name;

    private transient int sortOrder;
    /**
     * Boxed, so it can stay null until set; setParentId needs a non-null value.
     */
    private Long parentId; //Refers id of preset

    // Level Values
    public static final int LEVEL_UNAFFECTED = 101;

    // Dao Related -----------------------------------------------------------

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations.*/
    private transient PresetAssignmentDao myDao;

    // Constructors --------------------------------------------------------------------------------

    public PresetAssignment() {
        // A fresh assignment has level 0 and target id 0, while tilt, number and assignmentType
        // stay null.
        super(null);

        // default values
        targetIntegrationId = 0;
        level = 0;
        fade = "00:00:00";
        delay = "00:00:00";
    }

    public PresetAssignment(DradalorDomainObject parent, String name) {
        super(parent, name);

        // default values
        targetIntegrationId = 0;
        level = 0;
        fade = "00:00:00";
        delay = "00:00:00";
        sortOrder = 0;
    }



    /**
     * Copy constructor for objects that need a distinct object to be duped
     */
    public PresetAssignment(PresetAssignment objectToCopy, DradalorDomainObject newParent) {
        // The copy keeps the source id and UUID, so it is equal to the source. Calling insert on
        // it finds the source's row by id and updates that row instead of adding one. parentId is
        // not copied.
        super(newParent, objectToCopy.getName());
        this.tilt = objectToCopy.tilt;
        this.delay = objectToCopy.delay;
        this.fade = objectToCopy.fade;
        this.level = objectToCopy.level;
        this.targetIntegrationId = objectToCopy.targetIntegrationId;
        this.number = objectToCopy.number;
        this.assignmentType = objectToCopy.assignmentType;
        this.UUID = objectToCopy.UUID;
        this.sortOrder = objectToCopy.sortOrder;
        this.id = objectToCopy.id;
    }

    public PresetAssignment(Integer tilt, String delay, String fade,
                            Integer level, Integer targetIntegrationId, Integer number,
                            AssignmentTypes assignmentType, Long id, String UUID, String name,
                            Long parentId) {
        super(name);

        this.tilt = tilt;
        this.delay = delay;
        this.fade = fade;
        this.level = level;
        this.targetIntegrationId = targetIntegrationId;
        this.number = number;
        this.assignmentType = assignmentType;
        this.id = id;
        this.UUID = UUID;
        // When no parent is set, this looks the parent Preset up in the database at once; a null
        // parentId throws NullPointerException.
        this.setParentId(parentId);
    }

    // Methods -------------------------------------------------------------------------------------
    public DradalorObjectType getObjectType() {
        return DradalorObjectType.PresetAssignment;
    }

    /**
     * Starts at this object and follows getParent upward, returning the first object that both
     * reports type Device and is a Device instance, or null when the chain ends.
     */
    public Device getDevice() {
        DradalorDomainObject parent = this;
        while (parent != null) {
            if (parent.getObjectType() == DradalorObjectType.Device && parent instanceof Device) {
                return (Device)parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Same upward walk as getDevice, matching TimeClock instead.
     */
    public TimeClock getTimeclock() {
        DradalorDomainObject parent = this;
        while (parent != null) {
            if (parent.getObjectType() == DradalorObjectType.TimeClock && parent instanceof TimeClock) {
                return (TimeClock)parent;
            }
            parent = parent.getParent();
        }

        return null;
    }

    // Setters and Getters -------------------------------------------------------------------------

    public Integer getTilt() {
        return tilt;
    }

    /** Rounds off tilt level before saving in storage */
    public void setTilt(float tilt) {
        // Math.round on a float rounds half up to an int: 45.5f becomes 46 and -0.5f becomes 0.
        this.tilt = Math.round(tilt);
    }

    /**
     * merge calls this Integer overload, so a null tilt is copied as null instead of being
     * unboxed.
     */
    public void setTilt(Integer tilt) {
        this.tilt = tilt;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public String getFade() {
        return fade;
    }

    public void setFade(String fade) {
        this.fade = fade;
    }

    public Integer getLevel() {
        return level;
    }

    /** Rounds off level before saving in storage */
    public void setLevel(float level) {
        // Same rounding as setTilt(float): 99.5f is stored as 100.
        this.level = Math.round(level);
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getTargetIntegrationId() {
        return targetIntegrationId;
    }

    public void setTargetIntegrationId(Integer targetIntegrationId) {
        this.targetIntegrationId = targetIntegrationId;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public AssignmentTypes getAssignmentType() {
        return assignmentType;
    }

    public void setAssignmentType(final AssignmentTypes assignmentType) {
        this.assignmentType = assignmentType;
    }

    // Contract methods ----------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PresetAssignment) {
            PresetAssignment other = (PresetAssignment)obj;
            // name, sortOrder and parentId are ignored, so two assignments differing only in name
            // are equal.
            boolean result =
                    GeneralHelper.nullSafeEquals(other.UUID, this.UUID) &&
                    GeneralHelper.nullSafeEquals(other.tilt, this.tilt) &&
                    GeneralHelper.nullSafeEquals(other.delay, this.delay) &&
                    GeneralHelper.nullSafeEquals(other.fade, this.fade) &&
                    GeneralHelper.nullSafeEquals(other.level, this.level) &&
                    GeneralHelper.nullSafeEquals(other.targetIntegrationId, this.targetIntegrationId) &&
                    GeneralHelper.nullSafeEquals(other.number, this.number) &&
                    GeneralHelper.nullSafeEquals(other.assignmentType, this.assignmentType) &&
                    GeneralHelper.nullSafeEquals(other.id, this.id);

            return result;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the fields equals compares, leaving out delay and level, so equal
        // objects always hash alike. Assignments differing only in delay or level share a hash.
        int result = UUID != null ? UUID.hashCode() : 0;
        result = 31 * result + (tilt != null ? tilt.hashCode() : 0);
        result = 31 * result + (fade != null ? fade.hashCode() : 0);
        result = 31 * result + (targetIntegrationId != null ? targetIntegrationId.hashCode() : 0);
        result = 31 * result + (number != null ? number.hashCode() : 0);
        result = 31 * result + (assignmentType != null ? assignmentType.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);

        return result;
    }


    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    protected DradalorDomainObject getParentDomainObject(String parentId) {
        // Parent lookups always go to the Preset table through the shared ProjectDaoHelper
        // session.
        return ProjectDaoHelper.getInstance().getDaoSession().getPresetDao().load(Long.parseLong(parentId));
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int order) {
        this.sortOrder = order;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        // A parent is resolved only when none is set, so a later call with another id changes
        // parentId but keeps the old parent object.
        if (parent == null) {
            parent = this.getParentDomainObject(parentId.toString());
        }
        this.parentId = parentId;
    }
    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session nulls myDao; insert, update and delete then reattach through
        // setupDaoSession.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getPresetAssignmentDao() : null;
    }

    /**
     * Upsert by id. For example, if a row with this id holds level 0 and this instance has level
     * 75, merge copies 75 onto the stored row, which is updated and logged as updated.
     */
    public void insert() throws DaoException {
        if (myDao == null) {
            setupDaoSession();
        }

        /** check if record already exists by id */
        PresetAssignment preAssign = myDao.load(getId());
        if (preAssign == null) {
            myDao.insert(this);

            AppLog.i(TAG, "PresetAssignment Entry inserted " + getUUID());
        }
        else {
            preAssign.merge(this);
            preAssign.update();
            AppLog.i(TAG, "PresetAssignment Entry updated " + getUUID());
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}
     * (entity needs to be attached).
     */
    public void delete() throws DaoException {
        // Unlike Preset.delete, a detached assignment attaches itself instead of throwing.
        if (myDao == null) {
            setupDaoSession();
        }
        myDao.delete(this);
    }

    private void update() {
        if (myDao == null) {
            setupDaoSession();
        }
        myDao.update(this);
    }

    /**
     * Copies every value field even when null, except name, which is kept when the incoming one is
     * null. id, UUID and parentId are not copied, so the row keeps its stored parentId even after
     * deepInsert set a new one.
     */
    private void merge(PresetAssignment preAssign) {
        if (preAssign.getName() != null)
            this.setName(preAssign.getName());

        this.setAssignmentType(preAssign.getAssignmentType());
        this.setDelay(preAssign.getDelay());
        this.setFade(preAssign.getFade());
        this.setLevel(preAssign.getLevel());
        this.setTargetIntegrationId(preAssign.getTargetIntegrationId());
        this.setSortOrder(preAssign.getSortOrder());
        this.setNumber(preAssign.getNumber());
        this.setTilt(preAssign.getTilt());
    }

    private void setupDaoSession() {
        DaoSession dSession =  ProjectDaoHelper.getInstance().getDaoSession();
        this.__setDaoSession(dSession);
    }

    // KEEP METHODS - put your custom methods here
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    // KEEP METHODS END
}
