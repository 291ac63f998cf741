package com.pelmevex.zozo.comdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelmevex.zozo.comdb.entity.TBasic;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "T_Basic".
*/
public class TBasicDao extends AbstractDao<TBasic, Long> {

    public static final String TABLENAME = "T_Basic";

    /**
     * Properties of entity TBasic.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Cid = new Property(0, Long.class, "cid", true, "CID");
        public final static Property Ver = new Property(1, int.class, "ver", false, "VER");
        public final static Property Json = new Property(2, String.class, "json", false, "JSON");
    };


    public TBasicDao(DaoConfig config) {
        super(config);
    }
    
    public TBasicDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"T_Basic\" (" +
                "\"CID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: cid
                "\"VER\" INTEGER NOT NULL ," + // 1: ver
                "\"JSON\" TEXT);"); // 2: json
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"T_Basic\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TBasic entity) {
        stmt.clearBindings();
 
        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(1, cid);
        }
        stmt.bindLong(2, entity.getVer());
 
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(3, json);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TBasic readEntity(Cursor cursor, int offset) {
        TBasic entity = new TBasic(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cid
            cursor.getInt(offset + 1), // ver
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // json
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TBasic entity, int offset) {
        entity.setCid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVer(cursor.getInt(offset + 1));
        entity.setJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TBasic entity, long rowId) {
        entity.setCid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TBasic entity) {
        if(entity != null) {
            return entity.getCid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
