package com.pelmevex.zozo.comdb.dao;

import android.database.sqlite.SQLiteDatabase;

import com.pelmevex.zozo.comdb.entity.TBasic;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Holds one DAO per company-database entity, each with its own copy of the master's config and
 * identity scope. Instances are made by DaoMaster.newSession.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tBasicDaoConfig;
    private final DaoConfig tDepartDaoConfig;
    private final DaoConfig tStaffDaoConfig;

    private final TBasicDao tBasicDao;
    private final TDepartDao tDepartDao;
    private final TStaffDao tStaffDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        tBasicDaoConfig = daoConfigMap.get(TBasicDao.class).clone();
        tBasicDaoConfig.initIdentityScope(type);

        tDepartDaoConfig = daoConfigMap.get(TDepartDao.class).clone();
        tDepartDaoConfig.initIdentityScope(type);

        tStaffDaoConfig = daoConfigMap.get(TStaffDao.class).clone();
        tStaffDaoConfig.initIdentityScope(type);

        tBasicDao = new TBasicDao(tBasicDaoConfig, this);
        tDepartDao = new TDepartDao(tDepartDaoConfig, this);
        tStaffDao = new TStaffDao(tStaffDaoConfig, this);

        registerDao(TBasic.class, tBasicDao);
        registerDao(TDepart.class, tDepartDao);
        registerDao(TStaff.class, tStaffDao);
    }
    
    public void clear() {
        tBasicDaoConfig.getIdentityScope().clear();
        tDepartDaoConfig.getIdentityScope().clear();
        tStaffDaoConfig.getIdentityScope().clear();
    }

    public TBasicDao getTBasicDao() {
        return tBasicDao;
    }

    public TDepartDao getTDepartDao() {
        return tDepartDao;
    }

    public TStaffDao getTStaffDao() {
        return tStaffDao;
    }

}
