/*
 * Maps TContact objects to rows of the T_Contact SQLite table through the greenDAO AbstractDao
 * base class, which calls these overrides when it inserts, updates, loads and refreshes entities.
 * On the write path, bindValues puts an entity's fields into a prepared statement at parameter
 * positions equal to the property ordinal plus one. On the read path, the readEntity pair read
 * property n from cursor column offset plus n. The Properties ordinals, the CREATE TABLE column
 * order, the bind positions and the cursor indices must stay aligned, so adding or moving a column
 * means changing all four together. The row id SQLite assigns on insert becomes the entity's bid
 * key.
 */
package com.pelmevex.zozo.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelmevex.zozo.db.entity.TContact;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "T_Contact".
*/
public class TContactDao extends AbstractDao<TContact, Long> {

    /**
     * Table name for this DAO; createTable and dropTable write the same name as literals instead
     * of reading this constant, so a rename must touch all three.
     */
    public static final String TABLENAME = "T_Contact";

    /**
     * Properties of entity TContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, the entity field name, a primary-key flag
         * and the column name. The ordinal is the cursor column offset and one less than the bind
         * position. Bid is the only key and uses the boxed Long, so an unsaved entity can carry
         * null.
         */
        public final static Property Bid = new Property(0, Long.class, "bid", true, "BID");
        /**
         * Primitive types mark the non-key properties, all backed by NOT NULL columns; short, int
         * and long values are all stored as SQLite INTEGER.
         */
        public final static Property Globalkey = new Property(1, long.class, "globalkey", false, "GLOBALKEY");
        public final static Property Comid = new Property(2, long.class, "comid", false, "COMID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Avatar = new Property(4, String.class, "avatar", false, "AVATAR");
        public final static Property Jxid = new Property(5, String.class, "jxid", false, "JXID");
        public final static Property Phone = new Property(6, String.class, "phone", false, "PHONE");
        public final static Property Memo = new Property(7, String.class, "memo", false, "MEMO");
        public final static Property Ctype = new Property(8, short.class, "ctype", false, "CTYPE");
        public final static Property Gtype = new Property(9, short.class, "gtype", false, "GTYPE");
        public final static Property Ver = new Property(10, long.class, "ver", false, "VER");
        public final static Property SubVer = new Property(11, long.class, "subVer", false, "SUB_VER");
        public final static Property Auth = new Property(12, long.class, "auth", false, "AUTH");
        public final static Property Tags = new Property(13, String.class, "tags", false, "TAGS");
        public final static Property Companyname = new Property(14, String.class, "companyname", false, "COMPANYNAME");
        public final static Property Job = new Property(15, String.class, "job", false, "JOB");
        public final static Property Truename = new Property(16, String.class, "truename", false, "TRUENAME");
        public final static Property Grade = new Property(17, int.class, "grade", false, "GRADE");
        public final static Property Jifen = new Property(18, int.class, "jifen", false, "JIFEN");
        public final static Property Birth = new Property(19, long.class, "birth", false, "BIRTH");
        public final static Property Sex = new Property(20, short.class, "sex", false, "SEX");
        public final static Property Area = new Property(21, int.class, "area", false, "AREA");
        public final static Property Industry = new Property(22, int.class, "industry", false, "INDUSTRY");
        public final static Property Memophone = new Property(23, String.class, "memophone", false, "MEMOPHONE");
        public final static Property Supplys = new Property(24, String.class, "supplys", false, "SUPPLYS");
        public final static Property Needs = new Property(25, String.class, "needs", false, "NEEDS");
        public final static Property Tsave = new Property(26, int.class, "tsave", false, "TSAVE");
        public final static Property Hometown = new Property(27, String.class, "hometown", false, "HOMETOWN");
        public final static Property Dialect = new Property(28, String.class, "dialect", false, "DIALECT");
        public final static Property School = new Property(29, String.class, "school", false, "SCHOOL");
        public final static Property Emotionn = new Property(30, String.class, "emotionn", false, "EMOTIONN");
    };


    /**
     * Config-only constructor, usable without a DaoSession.
     */
    public TContactDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the owning DaoSession through to the base class along with the config.
     */
    public TContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the same prefix guards both the table and its index, so repeating
        // the call on an existing schema changes nothing. With false, a second call makes execSQL
        // throw because the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns follow the property ordinals given in the trailing comments. Every column except
        // BID is NOT NULL, and GLOBALKEY is UNIQUE, so inserting a second row with an existing
        // globalkey fails with a constraint error.
        db.execSQL("CREATE TABLE " + constraint + "\"T_Contact\" (" +
                "\"BID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: bid
                "\"GLOBALKEY\" INTEGER NOT NULL UNIQUE ," + // 1: globalkey
                "\"COMID\" INTEGER NOT NULL ," + // 2: comid
                "\"NAME\" TEXT NOT NULL ," + // 3: name
                "\"AVATAR\" TEXT NOT NULL ," + // 4: avatar
                "\"JXID\" TEXT NOT NULL ," + // 5: jxid
                "\"PHONE\" TEXT NOT NULL ," + // 6: phone
                "\"MEMO\" TEXT NOT NULL ," + // 7: memo
                "\"CTYPE\" INTEGER NOT NULL ," + // 8: ctype
                "\"GTYPE\" INTEGER NOT NULL ," + // 9: gtype
                "\"VER\" INTEGER NOT NULL ," + // 10: ver
                "\"SUB_VER\" INTEGER NOT NULL ," + // 11: subVer
                "\"AUTH\" INTEGER NOT NULL ," + // 12: auth
                "\"TAGS\" TEXT NOT NULL ," + // 13: tags
                "\"COMPANYNAME\" TEXT NOT NULL ," + // 14: companyname
                "\"JOB\" TEXT NOT NULL ," + // 15: job
                "\"TRUENAME\" TEXT NOT NULL ," + // 16: truename
                "\"GRADE\" INTEGER NOT NULL ," + // 17: grade
                "\"JIFEN\" INTEGER NOT NULL ," + // 18: jifen
                "\"BIRTH\" INTEGER NOT NULL ," + // 19: birth
                "\"SEX\" INTEGER NOT NULL ," + // 20: sex
                "\"AREA\" INTEGER NOT NULL ," + // 21: area
                "\"INDUSTRY\" INTEGER NOT NULL ," + // 22: industry
                "\"MEMOPHONE\" TEXT NOT NULL ," + // 23: memophone
                "\"SUPPLYS\" TEXT NOT NULL ," + // 24: supplys
                "\"NEEDS\" TEXT NOT NULL ," + // 25: needs
                "\"TSAVE\" INTEGER NOT NULL ," + // 26: tsave
                "\"HOMETOWN\" TEXT NOT NULL ," + // 27: hometown
                "\"DIALECT\" TEXT NOT NULL ," + // 28: dialect
                "\"SCHOOL\" TEXT NOT NULL ," + // 29: school
                "\"EMOTIONN\" TEXT NOT NULL );"); // 30: emotionn
        // Adds a named index on GLOBALKEY; dropTable never names it because SQLite removes a
        // table's indexes together with the table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_T_Contact_GLOBALKEY ON T_Contact" +
                " (\"GLOBALKEY\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent makes execSQL throw; the rows and
        // the GLOBALKEY index go with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"T_Contact\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TContact entity) {
        // Clearing first leaves position 1 NULL whenever bid is null, rather than a value bound
        // earlier on the same statement. Binding NULL to an INTEGER PRIMARY KEY AUTOINCREMENT
        // column on insert lets SQLite choose the next row id.
        stmt.clearBindings();
 
        // Bind positions are ordinal plus one: for example, Globalkey (ordinal 1) binds at 2 and
        // Emotionn (ordinal 30) at 31.
        Long bid = entity.getBid();
        if (bid != null) {
            stmt.bindLong(1, bid);
        }
        // Primitive getters cannot return null, so these columns are always bound.
        stmt.bindLong(2, entity.getGlobalkey());
        stmt.bindLong(3, entity.getComid());
        // String getters are bound without a null check, and Android's bindString rejects null
        // with an IllegalArgumentException. Every string field must therefore be set before an
        // insert or update, in line with the NOT NULL text columns.
        stmt.bindString(4, entity.getName());
        stmt.bindString(5, entity.getAvatar());
        stmt.bindString(6, entity.getJxid());
        stmt.bindString(7, entity.getPhone());
        stmt.bindString(8, entity.getMemo());
        // The short ctype is widened to long for binding; readEntity narrows it back with
        // getShort.
        stmt.bindLong(9, entity.getCtype());
        stmt.bindLong(10, entity.getGtype());
        stmt.bindLong(11, entity.getVer());
        stmt.bindLong(12, entity.getSubVer());
        stmt.bindLong(13, entity.getAuth());
        stmt.bindString(14, entity.getTags());
        stmt.bindString(15, entity.getCompanyname());
        stmt.bindString(16, entity.getJob());
        stmt.bindString(17, entity.getTruename());
        stmt.bindLong(18, entity.getGrade());
        stmt.bindLong(19, entity.getJifen());
        stmt.bindLong(20, entity.getBirth());
        stmt.bindLong(21, entity.getSex());
        stmt.bindLong(22, entity.getArea());
        stmt.bindLong(23, entity.getIndustry());
        stmt.bindString(24, entity.getMemophone());
        stmt.bindString(25, entity.getSupplys());
        stmt.bindString(26, entity.getNeeds());
        stmt.bindLong(27, entity.getTsave());
        stmt.bindString(28, entity.getHometown());
        stmt.bindString(29, entity.getDialect());
        stmt.bindString(30, entity.getSchool());
        stmt.bindString(31, entity.getEmotionn());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; the isNull check keeps a NULL key as null rather than turning
        // it into a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TContact readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 31 consecutive columns starting at offset, passing them in
        // ordinal order. With offset 0, bid is column 0 and emotionn column 30; with offset 5,
        // they are columns 5 and 35. Only bid is null-checked, and the rest rely on the NOT NULL
        // schema.
        TContact entity = new TContact(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // bid
            cursor.getLong(offset + 1), // globalkey
            cursor.getLong(offset + 2), // comid
            cursor.getString(offset + 3), // name
            cursor.getString(offset + 4), // avatar
            cursor.getString(offset + 5), // jxid
            cursor.getString(offset + 6), // phone
            cursor.getString(offset + 7), // memo
            cursor.getShort(offset + 8), // ctype
            cursor.getShort(offset + 9), // gtype
            cursor.getLong(offset + 10), // ver
            cursor.getLong(offset + 11), // subVer
            cursor.getLong(offset + 12), // auth
            cursor.getString(offset + 13), // tags
            cursor.getString(offset + 14), // companyname
            cursor.getString(offset + 15), // job
            cursor.getString(offset + 16), // truename
            cursor.getInt(offset + 17), // grade
            cursor.getInt(offset + 18), // jifen
            cursor.getLong(offset + 19), // birth
            cursor.getShort(offset + 20), // sex
            cursor.getInt(offset + 21), // area
            cursor.getInt(offset + 22), // industry
            cursor.getString(offset + 23), // memophone
            cursor.getString(offset + 24), // supplys
            cursor.getString(offset + 25), // needs
            cursor.getInt(offset + 26), // tsave
            cursor.getString(offset + 27), // hometown
            cursor.getString(offset + 28), // dialect
            cursor.getString(offset + 29), // school
            cursor.getString(offset + 30) // emotionn
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TContact entity, int offset) {
        // Refills an existing entity in place from the same column layout as the constructor form
        // above, so both readEntity methods must change together when a column is added.
        entity.setBid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGlobalkey(cursor.getLong(offset + 1));
        entity.setComid(cursor.getLong(offset + 2));
        entity.setName(cursor.getString(offset + 3));
        entity.setAvatar(cursor.getString(offset + 4));
        entity.setJxid(cursor.getString(offset + 5));
        entity.setPhone(cursor.getString(offset + 6));
        entity.setMemo(cursor.getString(offset + 7));
        entity.setCtype(cursor.getShort(offset + 8));
        entity.setGtype(cursor.getShort(offset + 9));
        entity.setVer(cursor.getLong(offset + 10));
        entity.setSubVer(cursor.getLong(offset + 11));
        entity.setAuth(cursor.getLong(offset + 12));
        entity.setTags(cursor.getString(offset + 13));
        entity.setCompanyname(cursor.getString(offset + 14));
        entity.setJob(cursor.getString(offset + 15));
        entity.setTruename(cursor.getString(offset + 16));
        entity.setGrade(cursor.getInt(offset + 17));
        entity.setJifen(cursor.getInt(offset + 18));
        entity.setBirth(cursor.getLong(offset + 19));
        entity.setSex(cursor.getShort(offset + 20));
        entity.setArea(cursor.getInt(offset + 21));
        entity.setIndustry(cursor.getInt(offset + 22));
        entity.setMemophone(cursor.getString(offset + 23));
        entity.setSupplys(cursor.getString(offset + 24));
        entity.setNeeds(cursor.getString(offset + 25));
        entity.setTsave(cursor.getInt(offset + 26));
        entity.setHometown(cursor.getString(offset + 27));
        entity.setDialect(cursor.getString(offset + 28));
        entity.setSchool(cursor.getString(offset + 29));
        entity.setEmotionn(cursor.getString(offset + 30));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TContact entity, long rowId) {
        // Copies the insert's row id into bid, so the entity carries the key it was stored under;
        // for an INTEGER PRIMARY KEY the row id is that key.
        entity.setBid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TContact entity) {
        // Returns null both for a null entity and for one whose bid is still unset, such as an
        // entity not yet inserted.
        if(entity != null) {
            return entity.getBid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates against existing rows of this table.
        return true;
    }
    
}
