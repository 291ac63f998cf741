/*
 * Holds one working set of the eight DAOs over a shared database connection. The constructor takes
 * the config map built by DaoMaster and clones each entry. It gives each clone an identity scope
 * of the requested type and builds the DAO on that copy. It then registers each DAO under its
 * entity class so the base session can route generic calls by entity type. clear() empties those
 * per-session scopes without touching the database.
 */
package com.pelmevex.zozo.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.pelmevex.zozo.db.entity.TAddFriend;
import com.pelmevex.zozo.db.entity.TChat;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.db.entity.TContactsGroup;
import com.pelmevex.zozo.db.entity.TMessage;
import com.pelmevex.zozo.db.entity.TNotify;
import com.pelmevex.zozo.db.entity.TRoomMember;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each one carries the identity scope that clear()
     * empties.
     */
    private final DaoConfig tMessageDaoConfig;
    private final DaoConfig tChatDaoConfig;
    private final DaoConfig tContactDaoConfig;
    private final DaoConfig tContactsGroupDaoConfig;
    private final DaoConfig tNotifyDaoConfig;
    private final DaoConfig tAddFriendDaoConfig;
    private final DaoConfig tChatRoomDaoConfig;
    private final DaoConfig tRoomMemberDaoConfig;

    private final TMessageDao tMessageDao;
    private final TChatDao tChatDao;
    private final TContactDao tContactDao;
    private final TContactsGroupDao tContactsGroupDao;
    private final TNotifyDao tNotifyDao;
    private final TAddFriendDao tAddFriendDao;
    private final TChatRoomDao tChatRoomDao;
    private final TRoomMemberDao tRoomMemberDao;

    /**
     * daoConfigMap must hold an entry for each of the eight DAO classes, as DaoMaster's
     * constructor provides; for a missing one, get returns null and the clone call throws
     * NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The scope is initialized on the clone rather than on the master's map entry, so the
        // entry itself is not changed here.
        tMessageDaoConfig = daoConfigMap.get(TMessageDao.class).clone();
        tMessageDaoConfig.initIdentityScope(type);

        tChatDaoConfig = daoConfigMap.get(TChatDao.class).clone();
        tChatDaoConfig.initIdentityScope(type);

        tContactDaoConfig = daoConfigMap.get(TContactDao.class).clone();
        tContactDaoConfig.initIdentityScope(type);

        tContactsGroupDaoConfig = daoConfigMap.get(TContactsGroupDao.class).clone();
        tContactsGroupDaoConfig.initIdentityScope(type);

        tNotifyDaoConfig = daoConfigMap.get(TNotifyDao.class).clone();
        tNotifyDaoConfig.initIdentityScope(type);

        tAddFriendDaoConfig = daoConfigMap.get(TAddFriendDao.class).clone();
        tAddFriendDaoConfig.initIdentityScope(type);

        tChatRoomDaoConfig = daoConfigMap.get(TChatRoomDao.class).clone();
        tChatRoomDaoConfig.initIdentityScope(type);

        tRoomMemberDaoConfig = daoConfigMap.get(TRoomMemberDao.class).clone();
        tRoomMemberDaoConfig.initIdentityScope(type);

        // Each DAO is built only after its config's identity scope has been set, and is bound to
        // this session.
        tMessageDao = new TMessageDao(tMessageDaoConfig, this);
        tChatDao = new TChatDao(tChatDaoConfig, this);
        tContactDao = new TContactDao(tContactDaoConfig, this);
        tContactsGroupDao = new TContactsGroupDao(tContactsGroupDaoConfig, this);
        tNotifyDao = new TNotifyDao(tNotifyDaoConfig, this);
        tAddFriendDao = new TAddFriendDao(tAddFriendDaoConfig, this);
        tChatRoomDao = new TChatRoomDao(tChatRoomDaoConfig, this);
        tRoomMemberDao = new TRoomMemberDao(tRoomMemberDaoConfig, this);

        // Maps entity classes to their DAOs so the base session's generic methods, given an entity
        // object or class, find the right DAO; an entity class without a line here has no DAO in
        // this session.
        registerDao(TMessage.class, tMessageDao);
        registerDao(TChat.class, tChatDao);
        registerDao(TContact.class, tContactDao);
        registerDao(TContactsGroup.class, tContactsGroupDao);
        registerDao(TNotify.class, tNotifyDao);
        registerDao(TAddFriend.class, tAddFriendDao);
        registerDao(TChatRoom.class, tChatRoomDao);
        registerDao(TRoomMember.class, tRoomMemberDao);
    }
    
    /**
     * Clears the cached entities in all eight identity scopes; rows in the database are unchanged.
     */
    public void clear() {
        tMessageDaoConfig.getIdentityScope().clear();
        tChatDaoConfig.getIdentityScope().clear();
        tContactDaoConfig.getIdentityScope().clear();
        tContactsGroupDaoConfig.getIdentityScope().clear();
        tNotifyDaoConfig.getIdentityScope().clear();
        tAddFriendDaoConfig.getIdentityScope().clear();
        tChatRoomDaoConfig.getIdentityScope().clear();
        tRoomMemberDaoConfig.getIdentityScope().clear();
    }

    /**
     * The getters return the DAOs built in the constructor, so repeated calls on one session give
     * the same instance.
     */
    public TMessageDao getTMessageDao() {
        return tMessageDao;
    }

    public TChatDao getTChatDao() {
        return tChatDao;
    }

    public TContactDao getTContactDao() {
        return tContactDao;
    }

    public TContactsGroupDao getTContactsGroupDao() {
        return tContactsGroupDao;
    }

    public TNotifyDao getTNotifyDao() {
        return tNotifyDao;
    }

    public TAddFriendDao getTAddFriendDao() {
        return tAddFriendDao;
    }

    public TChatRoomDao getTChatRoomDao() {
        return tChatRoomDao;
    }

    public TRoomMemberDao getTRoomMemberDao() {
        return tRoomMemberDao;
    }

}
