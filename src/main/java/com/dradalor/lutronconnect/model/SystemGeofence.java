/*
 * Holds a geofence for a system: a centre point and radius, plus separate arrive and leave
 * settings. Each setting has an enable flag, ask and notify flags, and an optional scene Button
 * referenced by UUID. The class is stored through a greenDAO session and passed between Android
 * components as a Parcelable. Scene Buttons load lazily from the session by their UUIDs, and the
 * component-id helpers build on those lookups, yielding 0 when nothing resolves. insert attaches a
 * session from ProjectDaoHelper by itself, while refresh, update and delete need one already
 * attached.
 */
package com.dradalor.lutronconnect.model;

import android.content.Context;
import android.database.SQLException;
import android.os.Parcel;
import android.os.Parcelable;

import com.dradalor.lutronconnect.common.AppLog;
import com.dradalor.lutronconnect.common.GeneralHelper;
import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.SystemGeofenceDao;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * The transient fields hold session state and cached scene lookups, and writeToParcel writes none
 * of them. It does not write the Button objects either, only their UUIDs.
 */
public class SystemGeofence implements Parcelable {
    private static final transient String TAG = "SystemGeofence";

    /**
     * May be null; writeToParcel stores a null id as -1.
     */
    private Long id;

    private Button arriveScene;

    /**
     * Key of the arrive scene Button. getArriveScene loads the Button by this value and compares
     * it with arriveScene__resolvedKey to decide whether a reload is needed.
     */
    private String arriveSceneUUID;

    private Button leaveScene;

    private String leaveSceneUUID;

    /**
     * Both ask flags start true, so a fence built with either of the first two constructors asks
     * before activating until told otherwise. The notify and enable flags start false.
     */
    private boolean leaveAskBeforeActivating = true;
    private boolean leaveNotifyAfterActivating;


    //Arrive
    private boolean arrive;
    private boolean arriveAskBeforeActivating = true;
    private boolean arriveNotifyAfterActivating;

    //Leave
    private boolean leave;

    //Common
    private double latitude;
    private double longitude;
    private double radius;

    private int systemId;

    /**
     * Set only through __setDaoSession. Null means detached, which makes refresh, update and
     * delete throw.
     */
    private transient SystemGeofenceDao myDao;

    /**
     * UUID that the cached arriveScene was loaded for. When it is the same reference as
     * arriveSceneUUID, getArriveScene skips the database.
     */
    private transient String arriveScene__resolvedKey;

    private transient String leaveScene__resolvedKey;

    /**
     * Source for scene lookups. Without it, getArriveScene and getLeaveScene return null unless a
     * cached scene's key still matches.
     */
    private transient DaoSession daoSession;

    public SystemGeofence() { }

    public SystemGeofence(int systemId) {
        this.systemId = systemId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change to one must be
     * mirrored in the other, or every later value is read from the wrong bytes. No session or
     * Buttons arrive, so scene getters return null until __setDaoSession is called.
     */
    private SystemGeofence(Parcel in) {
        // A null id was written as -1 and is read back as -1.
        id = in.readLong();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readDouble();
        leave = in.readByte() != 0;
        systemId = in.readInt();

        arriveSceneUUID = in.readString();
        leaveSceneUUID = in.readString();

        leaveAskBeforeActivating = in.readByte() != 0;
        leaveNotifyAfterActivating = in.readByte() != 0;

        arrive = in.readByte() != 0;
        arriveAskBeforeActivating = in.readByte() != 0;
        arriveNotifyAfterActivating = in.readByte() != 0;
    }

    /**
     * Sets every stored column. The scene Buttons stay unresolved until first read through an
     * attached session.
     */
    public SystemGeofence(String arriveSceneUUID, String leaveSceneUUID, Long id, double latitude, double longitude, double radius, boolean leave, int systemId, boolean leaveAskBeforeActivating, boolean leaveNotifyAfterActivating, boolean arrive, boolean arriveAskBeforeActivating, boolean arriveNotifyAfterActivating) {
        this.arriveSceneUUID = arriveSceneUUID;
        this.leaveSceneUUID = leaveSceneUUID;
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.leave = leave;
        this.systemId = systemId;
        this.leaveAskBeforeActivating = leaveAskBeforeActivating;
        this.leaveNotifyAfterActivating = leaveNotifyAfterActivating;
        this.arrive = arrive;
        this.arriveAskBeforeActivating = arriveAskBeforeActivating;
        this.arriveNotifyAfterActivating = arriveNotifyAfterActivating;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id == null ? -1 : id);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(radius);
        dest.writeByte((byte) (leave ? 1 : 0));
        dest.writeInt(systemId);

        dest.writeString(arriveSceneUUID);
        dest.writeString(leaveSceneUUID);

        dest.writeByte((byte) (leaveAskBeforeActivating ? 1 : 0));
        dest.writeByte((byte) (leaveNotifyAfterActivating ? 1 : 0));

        dest.writeByte((byte) (arrive ? 1 : 0));
        dest.writeByte((byte) (arriveAskBeforeActivating ? 1 : 0));
        dest.writeByte((byte) (arriveNotifyAfterActivating ? 1 : 0));
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel, as the Parcelable contract
     * requires.
     */
    public static final Parcelable.Creator<SystemGeofence> CREATOR = new Parcelable.Creator<SystemGeofence>() {
        @Override
        public SystemGeofence createFromParcel(Parcel in) {
            return new SystemGeofence(in);
        }

        @Override
        public SystemGeofence[] newArray(int size) {
            return new SystemGeofence[size];
        }
    };

    /**
     * Radius is the only test, so a fence with the default radius of 0 counts as unset even if
     * latitude and longitude hold values.
     */
    public boolean hasLocationSet() {
        return radius > 0;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public boolean isLeaveAskBeforeActivating() {
        return leaveAskBeforeActivating;
    }

    public void setLeaveAskBeforeActivating(boolean leaveAskBeforeActivating) {
        this.leaveAskBeforeActivating = leaveAskBeforeActivating;
    }

    /**
     * Returns null when no leave scene resolves, for example on a detached entity with nothing
     * cached.
     */
    public String getLeaveSceneName(Context context) {
        return getLeaveScene() != null ? getLeaveScene().getEngravingForUI(context) : null;
    }

    public boolean isLeaveNotifyAfterActivating() {
        return leaveNotifyAfterActivating;
    }

    public void setLeaveNotifyAfterActivating(boolean leaveNotifyAfterActivating) {
        this.leaveNotifyAfterActivating = leaveNotifyAfterActivating;
    }

    public boolean isArriveAskBeforeActivating() {
        return arriveAskBeforeActivating;
    }

    public void setArriveAskBeforeActivating(boolean arriveAskBeforeActivating) {
        this.arriveAskBeforeActivating = arriveAskBeforeActivating;
    }

    public String getArriveSceneName(Context context) {
        return getArriveScene() != null ? getArriveScene().getEngravingForUI(context) : null;
    }

    public boolean isArriveNotifyAfterActivating() {
        return arriveNotifyAfterActivating;
    }

    public void setArriveNotifyAfterActivating(boolean arriveNotifyAfterActivating) {
        this.arriveNotifyAfterActivating = arriveNotifyAfterActivating;
    }

    public boolean isLeave() {
        return leave;
    }

    public void setLeave(boolean leave) {
        this.leave = leave;
    }

    public int getSystemId() {
        return systemId;
    }

    public boolean isArrive() {
        return arrive;
    }

    public void setArrive(boolean mArrive) {
        arrive = mArrive;
    }

    public String getArriveSceneUUID() {
        return arriveSceneUUID;
    }

    public void setArriveSceneUUID(String arriveSceneUUID) {
        this.arriveSceneUUID = arriveSceneUUID;
    }

    public String getLeaveSceneUUID() {
        return leaveSceneUUID;
    }

    public void setLeaveSceneUUID(String leaveSceneUUID) {
        this.leaveSceneUUID = leaveSceneUUID;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long Id) {
        this.id = Id;
    }

    /**
     * These get-prefixed accessors return the same fields as the is-prefixed ones above.
     */
    public boolean getArriveNotifyAfterActivating() {
        return this.arriveNotifyAfterActivating;
    }

    public boolean getArriveAskBeforeActivating() {
        return this.arriveAskBeforeActivating;
    }

    public boolean getArrive() {
        return this.arrive;
    }

    public boolean getLeaveNotifyAfterActivating() {
        return this.leaveNotifyAfterActivating;
    }

    public boolean getLeaveAskBeforeActivating() {
        return this.leaveAskBeforeActivating;
    }

    public void setSystemId(int systemId) {
        this.systemId = systemId;
    }

    public boolean getLeave() {
        return this.leave;
    }

    /* COMPONENT ID helpers **/

    public int getLeaveSceneDeviceIntegrationId() {
        // Reads the integration id from the scene's parent, which is cast to Device; yields 0 when
        // no leave scene resolves.
        if(getLeaveScene() != null){
            Device deviceParent = (Device)getLeaveScene().getParent();

            return deviceParent.getIntegrationId();
        }
        return 0;
    }

    public int getLeaveSceneButtonComponentId() {
        return getLeaveScene() != null ? getLeaveScene().getComponentID() : 0;
    }

    public int getLeaveSceneLEDComponentId(){
        // Reads the component id of the scene button's LED, or 0 when no scene resolves.
        return getLeaveScene() != null ? getLeaveScene().getLed().getComponentID() : 0;
    }

    /**
     * Same lookup as getLeaveSceneDeviceIntegrationId, for the arrive scene.
     */
    public int getArriveSceneDeviceIntegrationId() {
        if(getArriveScene() != null){
            Device deviceParent = (Device)getArriveScene().getParent();

            return deviceParent.getIntegrationId();
        }

        return 0;
    }

    public int getArriveSceneButtonComponentId() {
        return getArriveScene() != null ? getArriveScene().getComponentID() : 0;
    }

    public int getArriveSceneLEDComponentId(){
        return getArriveScene() != null ? getArriveScene().getLed().getComponentID() : 0;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must be attached to an entity context.
     */
    public void refresh() {
        // A detached entity has no DAO to act on, so the call fails at once with DaoException
        // instead of a NullPointerException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must be attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must be attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Inserts this fence, or merges it into the stored fence with the same id.
     * Attaches to the project's DAO session if not yet attached.
     */
    public void insert() throws DaoException {
        // Attaches to the project-wide session first so that myDao below is set. An already
        // attached entity keeps its own session.
        if (myDao == null) {
            __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }

        // Looks up a stored fence with this id to choose between inserting and merging.
        SystemGeofence fence = myDao.load(this.getId());

        if (fence == null) {

            myDao.insert(this);
        } else {
            // The loaded copy, not this instance, takes the values and is written back. For
            // example, if this has id 3 and row 3 exists, row 3's entity merges this one and
            // updates itself.
            fence.merge(this);
            fence.update();
        }
    }

    /**
     * Copies the values of the given fence into this fence.
     *
     * @param fence the fence to merge from
     */
    public void merge(SystemGeofence fence) {
        // A null scene UUID in the source never clears an existing one, so merging cannot remove a
        // scene. The other settings are copied unconditionally, and id and systemId are left as
        // they were.
        if (fence.getArriveSceneUUID() != null) {
            setArriveSceneUUID(fence.getArriveSceneUUID());
        }

        if (fence.getLeaveSceneUUID() != null) {
            setLeaveSceneUUID(fence.getLeaveSceneUUID());
        }

        setRadius(fence.getRadius());
        setLatitude(fence.getLatitude());
        setLongitude(fence.getLongitude());
        setLeave(fence.getLeave());
        setArrive(fence.getArrive());
        setLeaveAskBeforeActivating(fence.getLeaveAskBeforeActivating());
        setArriveAskBeforeActivating(fence.getArriveAskBeforeActivating());
        setLeaveNotifyAfterActivating(fence.getLeaveNotifyAfterActivating());
        setArriveNotifyAfterActivating(fence.getArriveNotifyAfterActivating());
    }

    /** Loads the first stored geofence, or null if there is none */
    public static SystemGeofence load() {
        SystemGeofence fence = null;

        try {
            // Only the first row of loadAll is used; any further stored fences are ignored here.
            List<SystemGeofence> list = ProjectDaoHelper.getInstance().getDaoSession().getSystemGeofenceDao().loadAll();
            if (!GeneralHelper.isCollectionNullOrEmpty(list)) {
                fence = list.get(0);

                AppLog.d(TAG," GEOFENCE fetched from DB");
            }
        } catch (SQLException e) {
            AppLog.d(TAG, e.getMessage());
        }

        return fence;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public void setArriveScene(Button arriveScene) {
        // Sets the Button, UUID and resolved key together under the lock. getArriveScene then sees
        // the keys as matching and returns this Button without a query, even when detached.
        synchronized (this) {
            this.arriveScene = arriveScene;
            arriveSceneUUID = arriveScene == null ? null : arriveScene.getUUID();
            arriveScene__resolvedKey = arriveSceneUUID;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Button getArriveScene() {
        String __key = this.arriveSceneUUID;
        // Keys are compared by reference, so a different String instance, even with equal text,
        // triggers a reload. A null UUID leaves the resolved key null, so the lookup repeats on
        // every call while attached.
        if (arriveScene__resolvedKey == null || arriveScene__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                return null;
            }
            // The query runs outside the lock; only the cache update is synchronized.
            Button arriveSceneNew = daoSession.getButtonDao().load(__key);
            synchronized (this) {
                arriveScene = arriveSceneNew;
                arriveScene__resolvedKey = __key;
            }
        }
        return arriveScene;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public void setLeaveScene(Button leaveScene) {
        // Follows the same caching rules as setArriveScene, for the leave scene.
        synchronized (this) {
            this.leaveScene = leaveScene;
            leaveSceneUUID = leaveScene == null ? null : leaveScene.getUUID();
            leaveScene__resolvedKey = leaveSceneUUID;
        }
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public Button getLeaveScene() {
        String __key = this.leaveSceneUUID;
        // Uses the same reference check as getArriveScene.
        if (leaveScene__resolvedKey == null || leaveScene__resolvedKey != __key) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                return null;
            }
            Button leaveSceneNew = daoSession.getButtonDao().load(__key);
            synchronized (this) {
                leaveScene = leaveSceneNew;
                leaveScene__resolvedKey = __key;
            }
        }
        return leaveScene;
    }


    /**
     * Attaches this entity to the given DAO session.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null and scene lookups stop.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getSystemGeofenceDao() : null;
    }

    /**
     * Three constants; the class itself stores arrive and leave as separate booleans.
     */
    public enum GeofenceTypeEnum {
        Arriving,
        Leaving,
        Both,
    }
}
