/*
 * Persists TRoomMember objects in the T_RoomMember table through greenDAO's AbstractDao,
 * converting between eleven columns and the entity's fields. The column order fixed by Properties
 * is repeated in the table definition, in the 1-based bind slots of bindValues and in the cursor
 * offsets of both readEntity methods, so those places must change together. New rows get their id
 * from SQLite, and updateKeyAfterInsert copies it into rid. getKey and readKey expose rid as the
 * Long key.
 */
package com.pelmevex.zozo.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelmevex.zozo.db.entity.TRoomMember;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "T_RoomMember".
*/
public class TRoomMemberDao extends AbstractDao<TRoomMember, Long> {

    public static final String TABLENAME = "T_RoomMember";

    /**
     * Properties of entity TRoomMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key; a null rid marks an entity that has not been stored yet.
         */
        public final static Property Rid = new Property(0, Long.class, "rid", true, "RID");
        public final static Property Globalkey = new Property(1, long.class, "globalkey", false, "GLOBALKEY");
        public final static Property Roomid = new Property(2, long.class, "roomid", false, "ROOMID");
        public final static Property Namecard = new Property(3, String.class, "namecard", false, "NAMECARD");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        /**
         * Auth and Time are ints, unlike the long and short columns, and are bound with bindLong
         * and read back with getInt.
         */
        public final static Property Auth = new Property(6, int.class, "auth", false, "AUTH");
        public final static Property Rcvtype = new Property(7, short.class, "rcvtype", false, "RCVTYPE");
        public final static Property Company = new Property(8, String.class, "company", false, "COMPANY");
        public final static Property Job = new Property(9, String.class, "job", false, "JOB");
        public final static Property Time = new Property(10, int.class, "time", false, "TIME");
    };


    public TRoomMemberDao(DaoConfig config) {
        super(config);
    }
    
    public TRoomMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // An empty prefix makes CREATE fail if the table or either index already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Five columns are TEXT NOT NULL, so namecard, name, avatar, company and job each need a
        // non-null value on insert.
        db.execSQL("CREATE TABLE " + constraint + "\"T_RoomMember\" (" + //
                "\"RID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rid
                "\"GLOBALKEY\" INTEGER NOT NULL ," + // 1: globalkey
                "\"ROOMID\" INTEGER NOT NULL ," + // 2: roomid
                "\"NAMECARD\" TEXT NOT NULL ," + // 3: namecard
                "\"NAME\" TEXT NOT NULL ," + // 4: name
                "\"AVATAR\" TEXT NOT NULL ," + // 5: avatar
                "\"AUTH\" INTEGER NOT NULL ," + // 6: auth
                "\"RCVTYPE\" INTEGER NOT NULL ," + // 7: rcvtype
                "\"COMPANY\" TEXT NOT NULL ," + // 8: company
                "\"JOB\" TEXT NOT NULL ," + // 9: job
                "\"TIME\" INTEGER NOT NULL );"); // 10: time
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_RoomMember_GLOBALKEY ON T_RoomMember" +
                " (\"GLOBALKEY\");");
        // Both lookup indexes, on GLOBALKEY and on ROOMID, take the same optional IF NOT EXISTS
        // prefix as the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_RoomMember_ROOMID ON T_RoomMember" +
                " (\"ROOMID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, execSQL throws when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"T_RoomMember\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TRoomMember entity) {
        // Clears every slot so that an earlier rid binding cannot carry over when this entity's
        // rid is null.
        stmt.clearBindings();
 
        Long rid = entity.getRid();
        // When rid is null, slot 1 stays NULL and SQLite picks the next AUTOINCREMENT id.
        if (rid != null) {
            stmt.bindLong(1, rid);
        }
        stmt.bindLong(2, entity.getGlobalkey());
        stmt.bindLong(3, entity.getRoomid());
        // Android's bindString throws on null, so all five string fields must be non-null. Slots
        // run one above the ordinal: namecard (ordinal 3) lands in slot 4.
        stmt.bindString(4, entity.getNamecard());
        stmt.bindString(5, entity.getName());
        stmt.bindString(6, entity.getAvatar());
        stmt.bindLong(7, entity.getAuth());
        stmt.bindLong(8, entity.getRcvtype());
        stmt.bindString(9, entity.getCompany());
        stmt.bindString(10, entity.getJob());
        stmt.bindLong(11, entity.getTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column comes back as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TRoomMember readEntity(Cursor cursor, int offset) {
        // Each field is read at offset plus its ordinal, for example job at offset + 9. Only rid,
        // the one nullable column, is null-checked.
        TRoomMember entity = new TRoomMember( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // rid
            cursor.getLong(offset + 1), // globalkey
            cursor.getLong(offset + 2), // roomid
            cursor.getString(offset + 3), // namecard
            cursor.getString(offset + 4), // name
            cursor.getString(offset + 5), // avatar
            cursor.getInt(offset + 6), // auth
            cursor.getShort(offset + 7), // rcvtype
            cursor.getString(offset + 8), // company
            cursor.getString(offset + 9), // job
            cursor.getInt(offset + 10) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TRoomMember entity, int offset) {
        // Refreshes an existing entity in place using the same column mapping.
        entity.setRid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGlobalkey(cursor.getLong(offset + 1));
        entity.setRoomid(cursor.getLong(offset + 2));
        entity.setNamecard(cursor.getString(offset + 3));
        entity.setName(cursor.getString(offset + 4));
        entity.setAvatar(cursor.getString(offset + 5));
        entity.setAuth(cursor.getInt(offset + 6));
        entity.setRcvtype(cursor.getShort(offset + 7));
        entity.setCompany(cursor.getString(offset + 8));
        entity.setJob(cursor.getString(offset + 9));
        entity.setTime(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TRoomMember entity, long rowId) {
        // Copies the SQLite row id into rid and returns it as the new key.
        entity.setRid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TRoomMember entity) {
        // Tolerates a null entity by returning a null key.
        if(entity != null) {
            return entity.getRid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows the base class to update existing T_RoomMember rows.
        return true;
    }
    
}
