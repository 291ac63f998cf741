package com.pelmevex.zozo.comdb.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelmevex.zozo.comdb.entity.TStaff;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "T_Staff".
*/
public class TStaffDao extends AbstractDao<TStaff, Long> {

    public static final String TABLENAME = "T_Staff";

    /**
     * Properties of entity TStaff.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Bid = new Property(0, Long.class, "bid", true, "BID");
        public final static Property Did = new Property(1, int.class, "did", false, "DID");
        public final static Property Fid = new Property(2, int.class, "fid", false, "FID");
        public final static Property Globalkey = new Property(3, long.class, "globalkey", false, "GLOBALKEY");
        public final static Property Auth = new Property(4, long.class, "auth", false, "AUTH");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(6, String.class, "avatar", false, "AVATAR");
        public final static Property Zhiwu = new Property(7, String.class, "zhiwu", false, "ZHIWU");
        public final static Property Phone = new Property(8, String.class, "phone", false, "PHONE");
        public final static Property Workid = new Property(9, String.class, "workid", false, "WORKID");
        public final static Property Telephone = new Property(10, String.class, "telephone", false, "TELEPHONE");
        public final static Property Hide = new Property(11, boolean.class, "hide", false, "HIDE");
        public final static Property Pinyin = new Property(12, String.class, "pinyin", false, "PINYIN");
    };


    public TStaffDao(DaoConfig config) {
        super(config);
    }
    
    public TStaffDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"T_Staff\" (" +
                "\"BID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: bid
                "\"DID\" INTEGER NOT NULL ," + // 1: did
                "\"FID\" INTEGER NOT NULL ," + // 2: fid
                "\"GLOBALKEY\" INTEGER NOT NULL ," + // 3: globalkey
                "\"AUTH\" INTEGER NOT NULL ," + // 4: auth
                "\"NAME\" TEXT," + // 5: name
                "\"AVATAR\" TEXT," + // 6: avatar
                "\"ZHIWU\" TEXT," + // 7: zhiwu
                "\"PHONE\" TEXT," + // 8: phone
                "\"WORKID\" TEXT," + // 9: workid
                "\"TELEPHONE\" TEXT," + // 10: telephone
                "\"HIDE\" INTEGER NOT NULL ," + // 11: hide
                "\"PINYIN\" TEXT);"); // 12: pinyin
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"T_Staff\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TStaff entity) {
        stmt.clearBindings();
 
        Long bid = entity.getBid();
        if (bid != null) {
            stmt.bindLong(1, bid);
        }
        stmt.bindLong(2, entity.getDid());
        stmt.bindLong(3, entity.getFid());
        stmt.bindLong(4, entity.getGlobalkey());
        stmt.bindLong(5, entity.getAuth());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(7, avatar);
        }
 
        String zhiwu = entity.getZhiwu();
        if (zhiwu != null) {
            stmt.bindString(8, zhiwu);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String workid = entity.getWorkid();
        if (workid != null) {
            stmt.bindString(10, workid);
        }
 
        String telephone = entity.getTelephone();
        if (telephone != null) {
            stmt.bindString(11, telephone);
        }
        stmt.bindLong(12, entity.getHide() ? 1L: 0L);
 
        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(13, pinyin);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TStaff readEntity(Cursor cursor, int offset) {
        TStaff entity = new TStaff(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // bid
            cursor.getInt(offset + 1), // did
            cursor.getInt(offset + 2), // fid
            cursor.getLong(offset + 3), // globalkey
            cursor.getLong(offset + 4), // auth
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // avatar
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // zhiwu
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // workid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // telephone
            cursor.getShort(offset + 11) != 0, // hide
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // pinyin
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TStaff entity, int offset) {
        entity.setBid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDid(cursor.getInt(offset + 1));
        entity.setFid(cursor.getInt(offset + 2));
        entity.setGlobalkey(cursor.getLong(offset + 3));
        entity.setAuth(cursor.getLong(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAvatar(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setZhiwu(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWorkid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTelephone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHide(cursor.getShort(offset + 11) != 0);
        entity.setPinyin(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TStaff entity, long rowId) {
        entity.setBid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TStaff entity) {
        if(entity != null) {
            return entity.getBid();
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
