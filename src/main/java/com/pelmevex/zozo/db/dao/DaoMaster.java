/*
 * Defines the database schema at version 6 and sets up its eight DAO types. The constructor
 * registers each DAO class in the inherited config map, and newSession hands that map to a
 * DaoSession. The open helpers call the static createAllTables and dropAllTables methods:
 * OpenHelper creates the tables when the database file is new, and on a version change
 * DevOpenHelper drops every table and creates it again, losing stored rows.
 */
package com.pelmevex.zozo.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 6): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to the base master; raising it makes an existing
     * database file trigger onUpgrade.
     */
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Creates one table per DAO in a fixed order; a table added to the schema also needs a
        // line in dropAllTables and a registerDaoClass call in the constructor.
        TMessageDao.createTable(db, ifNotExists);
        TChatDao.createTable(db, ifNotExists);
        TContactDao.createTable(db, ifNotExists);
        TContactsGroupDao.createTable(db, ifNotExists);
        TNotifyDao.createTable(db, ifNotExists);
        TAddFriendDao.createTable(db, ifNotExists);
        TChatRoomDao.createTable(db, ifNotExists);
        TRoomMemberDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        TMessageDao.dropTable(db, ifExists);
        TChatDao.dropTable(db, ifExists);
        TContactDao.dropTable(db, ifExists);
        TContactsGroupDao.dropTable(db, ifExists);
        TNotifyDao.dropTable(db, ifExists);
        TAddFriendDao.dropTable(db, ifExists);
        TChatRoomDao.dropTable(db, ifExists);
        TRoomMemberDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade to subclasses, so a concrete helper must say what happens when the stored
     * version is below 6.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only on a fresh database, where none of the
            // tables exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passing true for ifExists tolerates tables that the old schema lacked; onCreate then
            // rebuilds all eight tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TMessageDao.class);
        registerDaoClass(TChatDao.class);
        registerDaoClass(TContactDao.class);
        registerDaoClass(TContactsGroupDao.class);
        registerDaoClass(TNotifyDao.class);
        registerDaoClass(TAddFriendDao.class);
        registerDaoClass(TChatRoomDao.class);
        registerDaoClass(TRoomMemberDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
