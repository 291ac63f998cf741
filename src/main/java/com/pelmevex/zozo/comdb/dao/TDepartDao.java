package com.pelmevex.zozo.comdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelmevex.zozo.comdb.entity.TDepart;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "T_Depart".
*/
public class TDepartDao extends AbstractDao<TDepart, Long> {

    public static final String TABLENAME = "T_Depart";

    /**
     * Properties of entity TDepart.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Aid = new Property(0, Long.class, "aid", true, "AID");
        public final static Property Did = new Property(1, int.class, "did", false, "DID");
        public final static Property Fid = new Property(2, int.class, "fid", false, "FID");
        public final static Property Seq = new Property(3, int.class, "seq", false, "SEQ");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Tag = new Property(5, String.class, "tag", false, "TAG");
        public final static Property Globalkey = new Property(6, long.class, "globalkey", false, "GLOBALKEY");
        public final static Property Assistant = new Property(7, long.class, "assistant", false, "ASSISTANT");
    };


    public TDepartDao(DaoConfig config) {
        super(config);
    }
    
    public TDepartDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"T_Depart\" (" +
                "\"AID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: aid
                "\"DID\" INTEGER NOT NULL ," + // 1: did
                "\"FID\" INTEGER NOT NULL ," + // 2: fid
                "\"SEQ\" INTEGER NOT NULL ," + // 3: seq
                "\"NAME\" TEXT," + // 4: name
                "\"TAG\" TEXT," + // 5: tag
                "\"GLOBALKEY\" INTEGER NOT NULL ," + // 6: globalkey
                "\"ASSISTANT\" INTEGER NOT NULL );"); // 7: assistant
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"T_Depart\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TDepart entity) {
        stmt.clearBindings();
 
        Long aid = entity.getAid();
        if (aid != null) {
            stmt.bindLong(1, aid);
        }
        stmt.bindLong(2, entity.getDid());
        stmt.bindLong(3, entity.getFid());
        stmt.bindLong(4, entity.getSeq());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(6, tag);
        }
        stmt.bindLong(7, entity.getGlobalkey());
        stmt.bindLong(8, entity.getAssistant());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TDepart readEntity(Cursor cursor, int offset) {
        TDepart entity = new TDepart(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // aid
            cursor.getInt(offset + 1), // did
            cursor.getInt(offset + 2), // fid
            cursor.getInt(offset + 3), // seq
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tag
            cursor.getLong(offset + 6), // globalkey
            cursor.getLong(offset + 7) // assistant
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TDepart entity, int offset) {
        entity.setAid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDid(cursor.getInt(offset + 1));
        entity.setFid(cursor.getInt(offset + 2));
        entity.setSeq(cursor.getInt(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGlobalkey(cursor.getLong(offset + 6));
        entity.setAssistant(cursor.getLong(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TDepart entity, long rowId) {
        entity.setAid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TDepart entity) {
        if(entity != null) {
            return entity.getAid();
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
