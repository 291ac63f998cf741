/*
 * Maps TContactsGroup objects to the five-column T_ContactsGroup table for the greenDAO base
 * class. Fields are bound into statements at ordinal plus one and read back from cursor columns at
 * offset plus ordinal. The Properties ordinals, the CREATE TABLE order, the bind positions and the
 * cursor indices must stay aligned, and the row id from an insert becomes the gid key.
 */
package com.pelmevex.zozo.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelmevex.zozo.db.entity.TContactsGroup;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "T_ContactsGroup".
*/
public class TContactsGroupDao extends AbstractDao<TContactsGroup, Long> {

    public static final String TABLENAME = "T_ContactsGroup";

    /**
     * Properties of entity TContactsGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Gid is the only key and the only boxed, nullable property; Ver here is an int, stored as
         * SQLite INTEGER.
         */
        public final static Property Gid = new Property(0, Long.class, "gid", true, "GID");
        public final static Property Gtype = new Property(1, short.class, "gtype", false, "GTYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Memo = new Property(3, String.class, "memo", false, "MEMO");
        public final static Property Ver = new Property(4, int.class, "ver", false, "VER");
    };


    public TContactsGroupDao(DaoConfig config) {
        super(config);
    }
    
    public TContactsGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The prefix guards only the table, since this table has no index; calling again with
        // false makes execSQL throw once the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"T_ContactsGroup\" (" +
                "\"GID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: gid
                "\"GTYPE\" INTEGER NOT NULL ," + // 1: gtype
                "\"NAME\" TEXT NOT NULL ," + // 2: name
                "\"MEMO\" TEXT NOT NULL ," + // 3: memo
                "\"VER\" INTEGER NOT NULL );"); // 4: ver
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"T_ContactsGroup\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TContactsGroup entity) {
        // Clearing leaves position 1 NULL when gid is null, so on insert SQLite assigns the next
        // AUTOINCREMENT id instead of reusing an earlier binding.
        stmt.clearBindings();
 
        Long gid = entity.getGid();
        if (gid != null) {
            stmt.bindLong(1, gid);
        }
        stmt.bindLong(2, entity.getGtype());
        // name and memo go through bindString unchecked, and it rejects null on Android, so both
        // must be set before writing, as their columns are NOT NULL.
        stmt.bindString(3, entity.getName());
        stmt.bindString(4, entity.getMemo());
        stmt.bindLong(5, entity.getVer());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TContactsGroup readEntity(Cursor cursor, int offset) {
        // Reads five columns starting at offset; with offset 0, gid is column 0 and ver column 4.
        // Only gid is null-checked.
        TContactsGroup entity = new TContactsGroup(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // gid
            cursor.getShort(offset + 1), // gtype
            cursor.getString(offset + 2), // name
            cursor.getString(offset + 3), // memo
            cursor.getInt(offset + 4) // ver
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TContactsGroup entity, int offset) {
        entity.setGid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGtype(cursor.getShort(offset + 1));
        entity.setName(cursor.getString(offset + 2));
        entity.setMemo(cursor.getString(offset + 3));
        entity.setVer(cursor.getInt(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TContactsGroup entity, long rowId) {
        // Stores the insert's row id as gid, which for an INTEGER PRIMARY KEY is the key itself.
        entity.setGid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TContactsGroup entity) {
        // Returns null for a null entity and for one whose gid is unset.
        if(entity != null) {
            return entity.getGid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update existing group rows.
        return true;
    }
    
}
