/*
 * Maps TChat entities to the three-column T_Chat table for greenDAO's AbstractDao, keyed by the
 * nullable Long CID. createTable also builds an index on CHATWITH. The bind, read and key methods
 * move the three fields between entity, statement and cursor in the same column order as
 * Properties.
 */
package com.pelmevex.zozo.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelmevex.zozo.db.entity.TChat;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "T_Chat".
*/
public class TChatDao extends AbstractDao<TChat, Long> {

    public static final String TABLENAME = "T_Chat";

    /**
     * Properties of entity TChat.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal order cid, chatwith, chattype is the column order in cursor rows, and each
         * ordinal plus one is the field's bind position.
         */
        public final static Property Cid = new Property(0, Long.class, "cid", true, "CID");
        public final static Property Chatwith = new Property(1, long.class, "chatwith", false, "CHATWITH");
        public final static Property Chattype = new Property(2, short.class, "chattype", false, "CHATTYPE");
    };


    public TChatDao(DaoConfig config) {
        super(config);
    }
    
    public TChatDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The same constraint string is reused for the index below, so with ifNotExists both
        // statements tolerate an existing table and index.
        db.execSQL("CREATE TABLE " + constraint + "\"T_Chat\" (" +
                "\"CID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: cid
                "\"CHATWITH\" INTEGER NOT NULL ," + // 1: chatwith
                "\"CHATTYPE\" INTEGER NOT NULL );"); // 2: chattype
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_Chat_CHATWITH ON T_Chat" +
                " (\"CHATWITH\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // SQLite drops a table's indexes along with it, so IDX_T_Chat_CHATWITH needs no separate
        // drop.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"T_Chat\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TChat entity) {
        stmt.clearBindings();
 
        // After clearBindings, CID is bound only when non-null, so a new chat leaves position 1
        // NULL and SQLite generates the key.
        Long cid = entity.getCid();
        if (cid != null) {
            stmt.bindLong(1, cid);
        }
        stmt.bindLong(2, entity.getChatwith());
        stmt.bindLong(3, entity.getChattype());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TChat readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset+2; chattype is stored as INTEGER and read back as a
        // short.
        TChat entity = new TChat(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // cid
            cursor.getLong(offset + 1), // chatwith
            cursor.getShort(offset + 2) // chattype
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TChat entity, int offset) {
        entity.setCid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChatwith(cursor.getLong(offset + 1));
        entity.setChattype(cursor.getShort(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TChat entity, long rowId) {
        // Stores the generated row id as CID so the entity can be updated or deleted by key
        // afterwards.
        entity.setCid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TChat entity) {
        // A null entity and an entity not yet inserted both yield null.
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
