/*
 * Maps TMessage objects to the T_Message table for the greenDAO base class. bindValues writes
 * fields into statement positions at ordinal plus one, the readEntity pair read them from cursor
 * columns at offset plus ordinal, and the insert row id becomes the mid key. Besides the key, the
 * table indexes three long columns, CID, SID and MESSAGEID, none of them unique, so several rows
 * may share a value. The Properties ordinals, the CREATE TABLE order, the bind positions and the
 * cursor indices must change together when a column is added or moved.
 */
package com.pelmevex.zozo.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelmevex.zozo.db.entity.TMessage;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "T_Message".
*/
public class TMessageDao extends AbstractDao<TMessage, Long> {

    public static final String TABLENAME = "T_Message";

    /**
     * Properties of entity TMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Mid is the only key and the only boxed property, so an unsaved message can hold null;
         * the other thirteen properties map to NOT NULL columns.
         */
        public final static Property Mid = new Property(0, Long.class, "mid", true, "MID");
        public final static Property Cid = new Property(1, long.class, "cid", false, "CID");
        public final static Property Sid = new Property(2, long.class, "sid", false, "SID");
        public final static Property Messageid = new Property(3, long.class, "messageid", false, "MESSAGEID");
        public final static Property Fromgk = new Property(4, long.class, "fromgk", false, "FROMGK");
        public final static Property Togk = new Property(5, long.class, "togk", false, "TOGK");
        /**
         * Short properties are stored as SQLite INTEGER, bound through bindLong and read back with
         * getShort.
         */
        public final static Property Chattype = new Property(6, short.class, "chattype", false, "CHATTYPE");
        public final static Property Msgstate = new Property(7, short.class, "msgstate", false, "MSGSTATE");
        public final static Property Msgdir = new Property(8, short.class, "msgdir", false, "MSGDIR");
        public final static Property Message = new Property(9, String.class, "message", false, "MESSAGE");
        public final static Property Msgtype = new Property(10, short.class, "msgtype", false, "MSGTYPE");
        public final static Property Control = new Property(11, short.class, "control", false, "CONTROL");
        public final static Property Msgdate = new Property(12, long.class, "msgdate", false, "MSGDATE");
        public final static Property Bereadtime = new Property(13, long.class, "bereadtime", false, "BEREADTIME");
    };


    public TMessageDao(DaoConfig config) {
        super(config);
    }
    
    public TMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix goes on the table and on all three indexes, so calling
        // again with true is harmless, while false makes execSQL throw once the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column but MID is NOT NULL, matching the primitive property types; MID, as the
        // primary key, is the only column with a uniqueness rule.
        db.execSQL("CREATE TABLE " + constraint + "\"T_Message\" (" +
                "\"MID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: mid
                "\"CID\" INTEGER NOT NULL ," + // 1: cid
                "\"SID\" INTEGER NOT NULL ," + // 2: sid
                "\"MESSAGEID\" INTEGER NOT NULL ," + // 3: messageid
                "\"FROMGK\" INTEGER NOT NULL ," + // 4: fromgk
                "\"TOGK\" INTEGER NOT NULL ," + // 5: togk
                "\"CHATTYPE\" INTEGER NOT NULL ," + // 6: chattype
                "\"MSGSTATE\" INTEGER NOT NULL ," + // 7: msgstate
                "\"MSGDIR\" INTEGER NOT NULL ," + // 8: msgdir
                "\"MESSAGE\" TEXT NOT NULL ," + // 9: message
                "\"MSGTYPE\" INTEGER NOT NULL ," + // 10: msgtype
                "\"CONTROL\" INTEGER NOT NULL ," + // 11: control
                "\"MSGDATE\" INTEGER NOT NULL ," + // 12: msgdate
                "\"BEREADTIME\" INTEGER NOT NULL );"); // 13: bereadtime
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_Message_CID ON T_Message" +
                " (\"CID\");");
        // Each index is created after its table, because CREATE INDEX needs the table to exist;
        // dropTable removes all three along with the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_Message_SID ON T_Message" +
                " (\"SID\");");
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_Message_MESSAGEID ON T_Message" +
                " (\"MESSAGEID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"T_Message\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TMessage entity) {
        // Clearing leaves position 1 NULL when mid is null, rather than a value from an earlier
        // bind, so SQLite picks the next AUTOINCREMENT id on insert.
        stmt.clearBindings();
 
        Long mid = entity.getMid();
        if (mid != null) {
            stmt.bindLong(1, mid);
        }
        // Positions are ordinal plus one: for example, Cid (ordinal 1) binds at 2 and Bereadtime
        // (ordinal 13) at 14.
        stmt.bindLong(2, entity.getCid());
        stmt.bindLong(3, entity.getSid());
        stmt.bindLong(4, entity.getMessageid());
        stmt.bindLong(5, entity.getFromgk());
        stmt.bindLong(6, entity.getTogk());
        stmt.bindLong(7, entity.getChattype());
        stmt.bindLong(8, entity.getMsgstate());
        stmt.bindLong(9, entity.getMsgdir());
        // message is the only string property. It is bound without a null check, and bindString
        // rejects null on Android, so it must be set before any insert or update.
        stmt.bindString(10, entity.getMessage());
        stmt.bindLong(11, entity.getMsgtype());
        stmt.bindLong(12, entity.getControl());
        stmt.bindLong(13, entity.getMsgdate());
        stmt.bindLong(14, entity.getBereadtime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The isNull check keeps a NULL key as null rather than turning it into a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TMessage readEntity(Cursor cursor, int offset) {
        // Reads fourteen columns starting at offset, in ordinal order. With offset 0, mid is
        // column 0 and bereadtime column 13; with offset 10, they are 10 and 23.
        TMessage entity = new TMessage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // mid
            cursor.getLong(offset + 1), // cid
            cursor.getLong(offset + 2), // sid
            cursor.getLong(offset + 3), // messageid
            cursor.getLong(offset + 4), // fromgk
            cursor.getLong(offset + 5), // togk
            cursor.getShort(offset + 6), // chattype
            cursor.getShort(offset + 7), // msgstate
            cursor.getShort(offset + 8), // msgdir
            cursor.getString(offset + 9), // message
            cursor.getShort(offset + 10), // msgtype
            cursor.getShort(offset + 11), // control
            cursor.getLong(offset + 12), // msgdate
            cursor.getLong(offset + 13) // bereadtime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TMessage entity, int offset) {
        // Refills an existing entity from the same column layout, so this method and the
        // constructor form above must change together.
        entity.setMid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCid(cursor.getLong(offset + 1));
        entity.setSid(cursor.getLong(offset + 2));
        entity.setMessageid(cursor.getLong(offset + 3));
        entity.setFromgk(cursor.getLong(offset + 4));
        entity.setTogk(cursor.getLong(offset + 5));
        entity.setChattype(cursor.getShort(offset + 6));
        entity.setMsgstate(cursor.getShort(offset + 7));
        entity.setMsgdir(cursor.getShort(offset + 8));
        entity.setMessage(cursor.getString(offset + 9));
        entity.setMsgtype(cursor.getShort(offset + 10));
        entity.setControl(cursor.getShort(offset + 11));
        entity.setMsgdate(cursor.getLong(offset + 12));
        entity.setBereadtime(cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TMessage entity, long rowId) {
        // The insert's row id is the MID key itself, since MID is an INTEGER PRIMARY KEY.
        entity.setMid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TMessage entity) {
        // Returns null for a null entity and for one whose mid is unset.
        if(entity != null) {
            return entity.getMid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class update stored message rows.
        return true;
    }
    
}
