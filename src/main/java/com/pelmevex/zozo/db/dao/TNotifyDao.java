/*
 * Maps TNotify objects to rows of the T_Notify SQLite table for greenDAO's AbstractDao base class.
 * Properties gives each of the thirteen columns an ordinal. createTable, the 1-based bind slots of
 * bindValues and the cursor offsets of both readEntity methods all follow that same order, so a
 * column change must be made in all four places together. After an insert, updateKeyAfterInsert
 * writes the row id that SQLite assigned into nid. getKey and readKey then expose that id as the
 * Long key.
 */
package com.pelmevex.zozo.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelmevex.zozo.db.entity.TNotify;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "T_Notify".
*/
public class TNotifyDao extends AbstractDao<TNotify, Long> {

    /**
     * Matches the table name written into the CREATE and DROP statements below, so the three must
     * stay in step if the table is renamed.
     */
    public static final String TABLENAME = "T_Notify";

    /**
     * Properties of entity TNotify.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * This is ordinal 0 and the only property flagged as primary key; its Long type lets nid
         * be null before the row exists.
         */
        public final static Property Nid = new Property(0, Long.class, "nid", true, "NID");
        public final static Property Cid = new Property(1, long.class, "cid", false, "CID");
        public final static Property Messageid = new Property(2, long.class, "messageid", false, "MESSAGEID");
        public final static Property Fromgk = new Property(3, long.class, "fromgk", false, "FROMGK");
        public final static Property Togk = new Property(4, long.class, "togk", false, "TOGK");
        /**
         * Chattype, Msgstate, Msgdir, Msgtype and Control are shorts in Java but are stored in
         * INTEGER columns; bindLong widens them on write and getShort reads them back.
         */
        public final static Property Chattype = new Property(5, short.class, "chattype", false, "CHATTYPE");
        public final static Property Msgstate = new Property(6, short.class, "msgstate", false, "MSGSTATE");
        public final static Property Msgdir = new Property(7, short.class, "msgdir", false, "MSGDIR");
        public final static Property Message = new Property(8, String.class, "message", false, "MESSAGE");
        public final static Property Msgtype = new Property(9, short.class, "msgtype", false, "MSGTYPE");
        public final static Property Control = new Property(10, short.class, "control", false, "CONTROL");
        public final static Property Msgdate = new Property(11, long.class, "msgdate", false, "MSGDATE");
        public final static Property Bereadtime = new Property(12, long.class, "bereadtime", false, "BEREADTIME");
    };


    public TNotifyDao(DaoConfig config) {
        super(config);
    }
    
    public TNotifyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With an empty prefix, CREATE fails if the table or either index already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except NID is NOT NULL, and AUTOINCREMENT on NID makes SQLite hand out
        // increasing ids that are not reused after deletes.
        db.execSQL("CREATE TABLE " + constraint + "\"T_Notify\" (" + //
                "\"NID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: nid
                "\"CID\" INTEGER NOT NULL ," + // 1: cid
                "\"MESSAGEID\" INTEGER NOT NULL ," + // 2: messageid
                "\"FROMGK\" INTEGER NOT NULL ," + // 3: fromgk
                "\"TOGK\" INTEGER NOT NULL ," + // 4: togk
                "\"CHATTYPE\" INTEGER NOT NULL ," + // 5: chattype
                "\"MSGSTATE\" INTEGER NOT NULL ," + // 6: msgstate
                "\"MSGDIR\" INTEGER NOT NULL ," + // 7: msgdir
                "\"MESSAGE\" TEXT NOT NULL ," + // 8: message
                "\"MSGTYPE\" INTEGER NOT NULL ," + // 9: msgtype
                "\"CONTROL\" INTEGER NOT NULL ," + // 10: control
                "\"MSGDATE\" INTEGER NOT NULL ," + // 11: msgdate
                "\"BEREADTIME\" INTEGER NOT NULL );"); // 12: bereadtime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_Notify_CID ON T_Notify" +
                " (\"CID\");");
        // Like the CID index, this one takes the same optional prefix, so calling createTable with
        // true on an existing schema does not fail on the indexes either.
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_Notify_MESSAGEID ON T_Notify" +
                " (\"MESSAGEID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is absent; SQLite drops the table's
        // indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"T_Notify\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TNotify entity) {
        // Clearing first ensures no value from an earlier use of this statement stays in slot 1
        // when this entity's nid is null.
        stmt.clearBindings();
 
        Long nid = entity.getNid();
        // A null nid leaves slot 1 unbound, which SQLite reads as NULL, so the AUTOINCREMENT key
        // gets a fresh id.
        if (nid != null) {
            stmt.bindLong(1, nid);
        }
        // Bind slots are 1-based, one above the column ordinal: cid (ordinal 1) goes to slot 2,
        // and bereadtime (ordinal 12) goes to slot 13.
        stmt.bindLong(2, entity.getCid());
        stmt.bindLong(3, entity.getMessageid());
        stmt.bindLong(4, entity.getFromgk());
        stmt.bindLong(5, entity.getTogk());
        stmt.bindLong(6, entity.getChattype());
        stmt.bindLong(7, entity.getMsgstate());
        stmt.bindLong(8, entity.getMsgdir());
        // Android's bindString rejects null, as does the NOT NULL MESSAGE column, so message must
        // be set before an insert or update.
        stmt.bindString(9, entity.getMessage());
        stmt.bindLong(10, entity.getMsgtype());
        stmt.bindLong(11, entity.getControl());
        stmt.bindLong(12, entity.getMsgdate());
        stmt.bindLong(13, entity.getBereadtime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset; a NULL there yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TNotify readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, so if this entity's columns start at
        // offset 5 in a joined row, message comes from column 13. Only nid is null-checked because
        // every other column is NOT NULL.
        TNotify entity = new TNotify( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // nid
            cursor.getLong(offset + 1), // cid
            cursor.getLong(offset + 2), // messageid
            cursor.getLong(offset + 3), // fromgk
            cursor.getLong(offset + 4), // togk
            cursor.getShort(offset + 5), // chattype
            cursor.getShort(offset + 6), // msgstate
            cursor.getShort(offset + 7), // msgdir
            cursor.getString(offset + 8), // message
            cursor.getShort(offset + 9), // msgtype
            cursor.getShort(offset + 10), // control
            cursor.getLong(offset + 11), // msgdate
            cursor.getLong(offset + 12) // bereadtime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TNotify entity, int offset) {
        // Uses the same offset mapping as above but refills an existing object instead of
        // allocating a new one.
        entity.setNid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCid(cursor.getLong(offset + 1));
        entity.setMessageid(cursor.getLong(offset + 2));
        entity.setFromgk(cursor.getLong(offset + 3));
        entity.setTogk(cursor.getLong(offset + 4));
        entity.setChattype(cursor.getShort(offset + 5));
        entity.setMsgstate(cursor.getShort(offset + 6));
        entity.setMsgdir(cursor.getShort(offset + 7));
        entity.setMessage(cursor.getString(offset + 8));
        entity.setMsgtype(cursor.getShort(offset + 9));
        entity.setControl(cursor.getShort(offset + 10));
        entity.setMsgdate(cursor.getLong(offset + 11));
        entity.setBereadtime(cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TNotify entity, long rowId) {
        // Stores the new row id in nid so the entity can be found by key afterwards, and returns
        // it as that key.
        entity.setNid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TNotify entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getNid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class issue UPDATE statements for this table.
        return true;
    }
    
}
