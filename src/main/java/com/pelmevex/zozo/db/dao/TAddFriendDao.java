/*
 * Maps TAddFriend entities to rows of the T_AddFriend SQLite table for greenDAO's AbstractDao,
 * keyed by the nullable Long FID column. createTable and dropTable manage the schema. bindValues
 * writes an entity's fields into a statement, the two readEntity methods turn a cursor row back
 * into an entity, and updateKeyAfterInsert copies the generated row id into the entity. Four
 * things must agree: the Properties ordinals, the CREATE TABLE column order, the 1-based bind
 * positions and the cursor offsets, so adding or reordering a field means changing all four
 * together.
 */
package com.pelmevex.zozo.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelmevex.zozo.db.entity.TAddFriend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "T_AddFriend".
*/
public class TAddFriendDao extends AbstractDao<TAddFriend, Long> {

    /**
     * Matches the quoted table name used in the CREATE and DROP statements below; changing one
     * without the others points queries at a different table.
     */
    public static final String TABLENAME = "T_AddFriend";

    /**
     * Properties of entity TAddFriend.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's first argument is its ordinal, which equals its column index in a row
         * read from offset 0 and is one less than its bind position in bindValues. Only Fid is
         * marked as primary key, and it uses the boxed Long type so it can be null before insert.
         */
        public final static Property Fid = new Property(0, Long.class, "fid", true, "FID");
        public final static Property Fromgk = new Property(1, long.class, "fromgk", false, "FROMGK");
        public final static Property Togk = new Property(2, long.class, "togk", false, "TOGK");
        public final static Property Messageid = new Property(3, long.class, "messageid", false, "MESSAGEID");
        /**
         * source, progress and dir are stored in INTEGER columns but held as short in the entity,
         * so they are read back with getShort.
         */
        public final static Property Source = new Property(4, short.class, "source", false, "SOURCE");
        public final static Property Progress = new Property(5, short.class, "progress", false, "PROGRESS");
        public final static Property Dir = new Property(6, short.class, "dir", false, "DIR");
        public final static Property Message = new Property(7, String.class, "message", false, "MESSAGE");
        public final static Property Name = new Property(8, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(9, String.class, "avatar", false, "AVATAR");
        public final static Property Phone = new Property(10, String.class, "phone", false, "PHONE");
        public final static Property Msgstate = new Property(11, short.class, "msgstate", false, "MSGSTATE");
        public final static Property Msgdate = new Property(12, long.class, "msgdate", false, "MSGDATE");
        public final static Property Bereadtime = new Property(13, long.class, "bereadtime", false, "BEREADTIME");
    };

    public TAddFriendDao(DaoConfig config) {
        super(config);
    }
    
    public TAddFriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists, instead of
        // raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FID is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite generates it when the bound value is
        // NULL. All other columns are NOT NULL, so every field must be set before a save.
        db.execSQL("CREATE TABLE " + constraint + "\"T_AddFriend\" (" +
                "\"FID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: fid
                "\"FROMGK\" INTEGER NOT NULL ," + // 1: fromgk
                "\"TOGK\" INTEGER NOT NULL ," + // 2: togk
                "\"MESSAGEID\" INTEGER NOT NULL ," + // 3: messageid
                "\"SOURCE\" INTEGER NOT NULL ," + // 4: source
                "\"PROGRESS\" INTEGER NOT NULL ," + // 5: progress
                "\"DIR\" INTEGER NOT NULL ," + // 6: dir
                "\"MESSAGE\" TEXT NOT NULL ," + // 7: message
                "\"NAME\" TEXT NOT NULL ," + // 8: name
                "\"AVATAR\" TEXT NOT NULL ," + // 9: avatar
                "\"PHONE\" TEXT NOT NULL ," + // 10: phone
                "\"MSGSTATE\" INTEGER NOT NULL ," + // 11: msgstate
                "\"MSGDATE\" INTEGER NOT NULL ," + // 12: msgdate
                "\"BEREADTIME\" INTEGER NOT NULL );"); // 13: bereadtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"T_AddFriend\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TAddFriend entity) {
        // Clearing first matters because fid is bound only when present. On a reused statement, a
        // key left from an earlier entity would otherwise be written again, while a cleared slot
        // is NULL and SQLite assigns a new FID.
        stmt.clearBindings();
 
        Long fid = entity.getFid();
        if (fid != null) {
            stmt.bindLong(1, fid);
        }
        // Bind positions are 1-based, so each one is the Property ordinal plus one; for example
        // message, ordinal 7, goes to position 8.
        stmt.bindLong(2, entity.getFromgk());
        stmt.bindLong(3, entity.getTogk());
        stmt.bindLong(4, entity.getMessageid());
        stmt.bindLong(5, entity.getSource());
        stmt.bindLong(6, entity.getProgress());
        stmt.bindLong(7, entity.getDir());
        // Android's bindString throws IllegalArgumentException on null, so a null message, name,
        // avatar or phone fails here before it reaches the NOT NULL constraint.
        stmt.bindString(8, entity.getMessage());
        stmt.bindString(9, entity.getName());
        stmt.bindString(10, entity.getAvatar());
        stmt.bindString(11, entity.getPhone());
        stmt.bindLong(12, entity.getMsgstate());
        stmt.bindLong(13, entity.getMsgdate());
        stmt.bindLong(14, entity.getBereadtime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; a NULL FID yields a null
        // key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TAddFriend readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset through offset+13. With offset 0, fid is column
        // 0 and bereadtime column 13; if 14 other columns precede them in a joined row, offset 14
        // shifts these to columns 14 through 27.
        TAddFriend entity = new TAddFriend(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // fid
            cursor.getLong(offset + 1), // fromgk
            cursor.getLong(offset + 2), // togk
            cursor.getLong(offset + 3), // messageid
            cursor.getShort(offset + 4), // source
            cursor.getShort(offset + 5), // progress
            cursor.getShort(offset + 6), // dir
            cursor.getString(offset + 7), // message
            cursor.getString(offset + 8), // name
            cursor.getString(offset + 9), // avatar
            cursor.getString(offset + 10), // phone
            cursor.getShort(offset + 11), // msgstate
            cursor.getLong(offset + 12), // msgdate
            cursor.getLong(offset + 13) // bereadtime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TAddFriend entity, int offset) {
        // Overwrites every field of an existing instance instead of allocating one, using the same
        // column layout as the constructor form above.
        entity.setFid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFromgk(cursor.getLong(offset + 1));
        entity.setTogk(cursor.getLong(offset + 2));
        entity.setMessageid(cursor.getLong(offset + 3));
        entity.setSource(cursor.getShort(offset + 4));
        entity.setProgress(cursor.getShort(offset + 5));
        entity.setDir(cursor.getShort(offset + 6));
        entity.setMessage(cursor.getString(offset + 7));
        entity.setName(cursor.getString(offset + 8));
        entity.setAvatar(cursor.getString(offset + 9));
        entity.setPhone(cursor.getString(offset + 10));
        entity.setMsgstate(cursor.getShort(offset + 11));
        entity.setMsgdate(cursor.getLong(offset + 12));
        entity.setBereadtime(cursor.getLong(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TAddFriend entity, long rowId) {
        // Called after an insert with SQLite's new row id, which for an INTEGER PRIMARY KEY column
        // is the FID itself, so the entity now carries its key for later updates and deletes.
        entity.setFid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TAddFriend entity) {
        // A null entity gives a null key rather than throwing; a non-null entity that was never
        // inserted also gives null.
        if(entity != null) {
            return entity.getFid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because the entity exposes setters, which the in-place readEntity and
        // updateKeyAfterInsert above use to change an existing instance.
        return true;
    }
    
}
