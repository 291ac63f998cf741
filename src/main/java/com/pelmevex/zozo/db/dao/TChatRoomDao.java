package com.pelmevex.zozo.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelmevex.zozo.db.entity.TChatRoom;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "T_ChatRoom".
*/
public class TChatRoomDao extends AbstractDao<TChatRoom, Long> {

    public static final String TABLENAME = "T_ChatRoom";

    /**
     * Properties of entity TChatRoom.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Oid is the only primary-key Property and the only boxed type, so it can stay null until
         * insert. The fields typed short or int are all stored in SQLite INTEGER columns and
         * narrowed back when read.
         */
        public final static Property Oid = new Property(0, Long.class, "oid", true, "OID");
        public final static Property Roomid = new Property(1, long.class, "roomid", false, "ROOMID");
        public final static Property Roomname = new Property(2, String.class, "roomname", false, "ROOMNAME");
        public final static Property Creategk = new Property(3, long.class, "creategk", false, "CREATEGK");
        public final static Property Type = new Property(4, short.class, "type", false, "TYPE");
        public final static Property Jointype = new Property(5, short.class, "jointype", false, "JOINTYPE");
        public final static Property Totalnum = new Property(6, int.class, "totalnum", false, "TOTALNUM");
        public final static Property Maxnum = new Property(7, int.class, "maxnum", false, "MAXNUM");
        public final static Property Roomclass = new Property(8, short.class, "roomclass", false, "ROOMCLASS");
        public final static Property Avatar = new Property(9, String.class, "avatar", false, "AVATAR");
        public final static Property Addr = new Property(10, String.class, "addr", false, "ADDR");
        public final static Property City = new Property(11, int.class, "city", false, "CITY");
        public final static Property Interest = new Property(12, String.class, "interest", false, "INTEREST");
        public final static Property Descr = new Property(13, String.class, "descr", false, "DESCR");
        public final static Property Keytag = new Property(14, String.class, "keytag", false, "KEYTAG");
        public final static Property Visible = new Property(15, short.class, "visible", false, "VISIBLE");
        public final static Property Ver = new Property(16, int.class, "ver", false, "VER");
        public final static Property Time = new Property(17, int.class, "time", false, "TIME");
    };


    public TChatRoomDao(DaoConfig config) {
        super(config);
    }
    
    public TChatRoomDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // OID is the AUTOINCREMENT key and every other column is NOT NULL, so all six string
        // fields must be non-null when an entity is saved. The ROOMID index created below reuses
        // the constraint string, so ifNotExists also skips an index that already exists.
        db.execSQL("CREATE TABLE " + constraint + "\"T_ChatRoom\" (" +
                "\"OID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: oid
                "\"ROOMID\" INTEGER NOT NULL ," + // 1: roomid
                "\"ROOMNAME\" TEXT NOT NULL ," + // 2: roomname
                "\"CREATEGK\" INTEGER NOT NULL ," + // 3: creategk
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"JOINTYPE\" INTEGER NOT NULL ," + // 5: jointype
                "\"TOTALNUM\" INTEGER NOT NULL ," + // 6: totalnum
                "\"MAXNUM\" INTEGER NOT NULL ," + // 7: maxnum
                "\"ROOMCLASS\" INTEGER NOT NULL ," + // 8: roomclass
                "\"AVATAR\" TEXT NOT NULL ," + // 9: avatar
                "\"ADDR\" TEXT NOT NULL ," + // 10: addr
                "\"CITY\" INTEGER NOT NULL ," + // 11: city
                "\"INTEREST\" TEXT NOT NULL ," + // 12: interest
                "\"DESCR\" TEXT NOT NULL ," + // 13: descr
                "\"KEYTAG\" TEXT NOT NULL ," + // 14: keytag
                "\"VISIBLE\" INTEGER NOT NULL ," + // 15: visible
                "\"VER\" INTEGER NOT NULL ," + // 16: ver
                "\"TIME\" INTEGER NOT NULL );"); // 17: time
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_ChatRoom_ROOMID ON T_ChatRoom" +
                " (\"ROOMID\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table also removes IDX_T_ChatRoom_ROOMID, so no separate index drop is
        // needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"T_ChatRoom\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TChatRoom entity) {
        // clearBindings runs first because oid is bound only when set. Otherwise a key from an
        // earlier use of the statement could remain at position 1, while a cleared NULL lets
        // SQLite assign a new OID.
        stmt.clearBindings();
 
        Long oid = entity.getOid();
        if (oid != null) {
            stmt.bindLong(1, oid);
        }
        // Positions run from 2 to 18, each one past the field's Property ordinal; keytag, ordinal
        // 14, binds at 15, and time, ordinal 17, binds at 18.
        stmt.bindLong(2, entity.getRoomid());
        // bindString throws IllegalArgumentException for null, so a null roomname, avatar, addr,
        // interest, descr or keytag stops the save at this point.
        stmt.bindString(3, entity.getRoomname());
        stmt.bindLong(4, entity.getCreategk());
        stmt.bindLong(5, entity.getType());
        stmt.bindLong(6, entity.getJointype());
        stmt.bindLong(7, entity.getTotalnum());
        stmt.bindLong(8, entity.getMaxnum());
        stmt.bindLong(9, entity.getRoomclass());
        stmt.bindString(10, entity.getAvatar());
        stmt.bindString(11, entity.getAddr());
        stmt.bindLong(12, entity.getCity());
        stmt.bindString(13, entity.getInterest());
        stmt.bindString(14, entity.getDescr());
        stmt.bindString(15, entity.getKeytag());
        stmt.bindLong(16, entity.getVisible());
        stmt.bindLong(17, entity.getVer());
        stmt.bindLong(18, entity.getTime());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; a NULL OID returns null instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TChatRoom readEntity(Cursor cursor, int offset) {
        // Creates a new entity from columns offset through offset+17 in Properties order. If a
        // joined query places these columns after 3 from another table, offset is 3 and time is
        // read from column 20.
        TChatRoom entity = new TChatRoom(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // oid
            cursor.getLong(offset + 1), // roomid
            cursor.getString(offset + 2), // roomname
            cursor.getLong(offset + 3), // creategk
            cursor.getShort(offset + 4), // type
            cursor.getShort(offset + 5), // jointype
            cursor.getInt(offset + 6), // totalnum
            cursor.getInt(offset + 7), // maxnum
            cursor.getShort(offset + 8), // roomclass
            cursor.getString(offset + 9), // avatar
            cursor.getString(offset + 10), // addr
            cursor.getInt(offset + 11), // city
            cursor.getString(offset + 12), // interest
            cursor.getString(offset + 13), // descr
            cursor.getString(offset + 14), // keytag
            cursor.getShort(offset + 15), // visible
            cursor.getInt(offset + 16), // ver
            cursor.getInt(offset + 17) // time
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TChatRoom entity, int offset) {
        // Refreshes an existing instance field by field from the same column layout, so callers
        // keep the same object reference.
        entity.setOid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoomid(cursor.getLong(offset + 1));
        entity.setRoomname(cursor.getString(offset + 2));
        entity.setCreategk(cursor.getLong(offset + 3));
        entity.setType(cursor.getShort(offset + 4));
        entity.setJointype(cursor.getShort(offset + 5));
        entity.setTotalnum(cursor.getInt(offset + 6));
        entity.setMaxnum(cursor.getInt(offset + 7));
        entity.setRoomclass(cursor.getShort(offset + 8));
        entity.setAvatar(cursor.getString(offset + 9));
        entity.setAddr(cursor.getString(offset + 10));
        entity.setCity(cursor.getInt(offset + 11));
        entity.setInterest(cursor.getString(offset + 12));
        entity.setDescr(cursor.getString(offset + 13));
        entity.setKeytag(cursor.getString(offset + 14));
        entity.setVisible(cursor.getShort(offset + 15));
        entity.setVer(cursor.getInt(offset + 16));
        entity.setTime(cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TChatRoom entity, long rowId) {
        // Copies SQLite's new row id, which equals OID for this INTEGER PRIMARY KEY column, into
        // the entity and returns it as the key.
        entity.setOid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TChatRoom entity) {
        // A null entity and an entity not yet inserted both yield null rather than an exception.
        if(entity != null) {
            return entity.getOid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because TChatRoom has setters, which the in-place readEntity and
        // updateKeyAfterInsert above depend on.
        return true;
    }
    
}
