/*
 * Maps an HVAC id to an area id as a greenDAO entity. insert binds to the default project's
 * DaoSession through ProjectDaoHelper when no DAO is set yet, then writes the row only if no row
 * already holds the same area and HVAC ids.
 */
package com.dradalor.lutronconnect.dao.dataobject;

import com.dradalor.lutronconnect.dao.helper.ProjectDaoHelper;
import com.dradalor.lutronconnect.dao.helper.modeldao.DaoSession;
import com.dradalor.lutronconnect.dao.helper.modeldao.JoinHvacWithAreaDao;

import java.util.List;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class JoinHvacWithArea {

    private Long id;
    private String hvacId;
    private String areaId;

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getHvacId() {
        return hvacId;
    }

    public void setHvacId(String hvacId) {
        this.hvacId = hvacId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }



    /**
     * Note the argument order: areaId comes before hvacId.
     */
    public JoinHvacWithArea(Long id, String areaId, String hvacId) {
        this.id = id;
        this.areaId = areaId;
        this.hvacId = hvacId;
    }

    public JoinHvacWithArea() {
    }

    public void insert() {

        // getDaoSession throws DaoException if no database is open for the default system.
        if(myDao == null) {
            __setDaoSession(ProjectDaoHelper.getInstance().getDaoSession());
        }

        // Inserting ("A1","H1") a second time writes nothing; id is not compared.
        if(!hasMapping()) {
            myDao.insert(this);
        }

    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears both the session and the DAO, so the next insert rebinds.
        JoinHvacWithAreaDao joinHvacWithAreaDao = this.daoSession != null ? daoSession.getJoinHvacWithAreaDao() : null;
        myDao = joinHvacWithAreaDao;
    }

    transient private DaoSession daoSession;

    /** Used for active entity operations. */
    transient private JoinHvacWithAreaDao myDao;


    private boolean hasMapping() {
        QueryBuilder<JoinHvacWithArea> queryBuilder = myDao.queryBuilder();
        // The null values are placeholders; parameter indexes follow this where order, area first.
        queryBuilder.where(JoinHvacWithAreaDao.Properties.AreaId.eq(null),
                JoinHvacWithAreaDao.Properties.HvacId.eq(null));

        Query<JoinHvacWithArea> query = queryBuilder.build();
        query.setParameter(0, areaId);
        query.setParameter(1, hvacId);
        List<JoinHvacWithArea> list = query.list();

        if(list.size()>0) {
            return true;
        } else {
            return false;
        }
    }




}
