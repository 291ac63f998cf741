package com.pelmevex.zozo.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.R;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.pinyin.PinYin;
import com.pelmevex.zozo.db.entity.TAddFriend;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.db.entity.TContactsGroup;
import com.pelmevex.zozo.db.entity.TMessage;
import com.pelmevex.zozo.db.entity.TRoomMember;
import com.pelmevex.zozo.event.MsgMgrEvent;
import com.pelmevex.zozo.event.MsgMgrEvent.MMEvent;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.DBMgrCompletion.DBCompletionResultType;
import com.pelmevex.zozo.interf.DownloadCompletion;
import com.pelmevex.zozo.interf.WebMgrCompletion;
import com.pelmevex.zozo.message.TPBModel;
import com.pelmevex.zozo.message.UnsendMsgQueueItem;
import com.pelmevex.zozo.message.XChatModel;
import com.pelmevex.zozo.message.XMessageModel;
import com.pelmevex.zozo.message.XReadStateModel;
import com.pelmevex.zozo.model.Company;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.TRoomOfflineReq;
import com.pelmevex.zozo.model.User;
import com.pelmevex.zozo.model.Setting.MsgIDSetting;
import com.pelmevex.zozo.model.Setting.RoomUnread;
import com.pelmevex.zozo.xframe.XFMgrStateEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息管理: chats, contacts, rooms and friend requests of the logged-in account, kept in memory
 * over DBMgr, plus sending and receiving through XFrameMgr and the offline fetch through WebMgr.
 * Every change ends with a MsgMgrEvent on EventBus; the in-memory lists are updated first, so a
 * subscriber that reads them sees the new state.
 */
public class MsgMgr extends BaseManager {

    private static volatile MsgMgr inst = null;

    // 服务器时间与本地时间之差(秒)
    private static long timeOffset = 0;

    // 会话列表(按时间排序)
    public LinkedList<XChatModel> _chatsArray = new LinkedList<XChatModel>();
    // 联系人 key=globalkey
    public Map<Long, TContact> _contactsDict = new HashMap<Long, TContact>();
    // 联系人分组
    public ArrayList<TContactsGroup> _groupsArray = new ArrayList<TContactsGroup>();
    // 已解锁的私密分组 key=gtype
    public Map<Short, TContactsGroup> _deProtectGroupDict = new HashMap<Short, TContactsGroup>();
    // 群
    public ArrayList<TChatRoom> _roomsArray = new ArrayList<TChatRoom>();
    // 群成员 key="roomid.globalkey"
    public Map<String, TRoomMember> _roomMembersDict = new HashMap<String, TRoomMember>();
    // 好友请求记录
    private ArrayList<TAddFriend> _addFriendArray = new ArrayList<TAddFriend>();

    // 当前打开的聊天对象，-1表示没有
    public long _curChatWith = -1;
    public boolean _bIsBackgroundRun = false;
    public boolean _bHasInited = false;
    // 最后使用的消息id
    public long _messageid = 0;
    // 登录时服务器给出的离线消息范围
    public long _offmsgMinID = 0;
    public long _offmsgMaxID = 0;
    // 最后收到的“正在输入”通知
    public TMessage inputMessage;

    private long loginMsgID = 0;
    private JSONArray loginRoomArray = null;
    private boolean bWebSynced = false;

    // 未收到ACK的消息和通知，连接恢复后重发
    private ArrayList<UnsendMsgQueueItem> unsendQueue = new ArrayList<UnsendMsgQueueItem>();

    private Map<String, TPBModel> pbDict = null;

    private TextToSpeech tts = null;
    private boolean ttsReady = false;

    private Handler handler = new Handler();

    public static MsgMgr instance(Context c) {
        if (inst == null) {
            synchronized (MsgMgr.class) {
                if (inst == null) {
                    inst = new MsgMgr(c);
                }
            }
        }
        if (inst.ctx == null) {
            inst.ctx = c;
        }
        return inst;
    }

    public MsgMgr(Context context) {
        super(context);
        onInit();
        Log.d("[ZOZO]", "MsgMgr#creating MsgMgr");
    }

    @Override
    public void onInit() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onFini() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads the account's data from the database (opened by DBMgr.onLoginInit just before). The
     * loads are queued on DBMgr's single thread in order, so the completion of the last one runs
     * after all of them.
     */
    @Override
    public void onLoginInit() {
        final long gk = Login.instance().globalkey;
        if (gk == 0) {
            return;
        }
        _bHasInited = false;
        bWebSynced = false;

        long saved = MsgIDSetting.readSavedMsgID(gk);
        _messageid = Math.max(Math.max(saved, loginMsgID), _messageid);

        final Map<Long, TContact> contacts = new HashMap<Long, TContact>();
        final ArrayList<TContactsGroup> groups = new ArrayList<TContactsGroup>();
        final ArrayList<TChatRoom> rooms = new ArrayList<TChatRoom>();
        final Map<String, TRoomMember> members = new HashMap<String, TRoomMember>();
        final ArrayList<TAddFriend> addfriends = new ArrayList<TAddFriend>();
        final LinkedList<XChatModel> chats = new LinkedList<XChatModel>();
        final ArrayList<TMessage> unsent = new ArrayList<TMessage>();
        final ArrayList<TMessage> unhandled = new ArrayList<TMessage>();

        DBMgr db = DBMgr.instance(ctx);
        db.loadContacts(contacts, groups, null);
        db.loadRooms(rooms, null);
        db.loadRoomMembers(members, null);
        db.loadAddFriend(addfriends, null);
        db.loadChats(chats, null);
        db.loadUnsentAndUnHandledMessages(unsent, unhandled, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType != DBCompletionResultType.DCRT_YES || Login.instance().globalkey != gk) {
                    return;
                }
                for (TContact c : contacts.values()) {
                    fillPinyin(c);
                }
                _contactsDict = contacts;
                _groupsArray = groups;
                _roomsArray = rooms;
                _roomMembersDict = members;
                _addFriendArray = addfriends;
                _chatsArray = chats;
                fillChatsInfo(_chatsArray);

                for (TMessage m : unsent) {
                    boolean queued = false;
                    for (UnsendMsgQueueItem q : unsendQueue) {
                        if (q.unsent.getMessageid() == m.getMessageid()) {
                            queued = true;
                            break;
                        }
                    }
                    if (queued) {
                        continue;
                    }
                    UnsendMsgQueueItem item = new UnsendMsgQueueItem();
                    item.unsent = m;
                    item.actionTime = System.currentTimeMillis() / 1000;
                    unsendQueue.add(item);
                }
                _bHasInited = true;
                Log.d("[ZOZO]", "MsgMgr finished init, chats=" + _chatsArray.size() + " contacts=" + _contactsDict.size());

                postEvent(MMEvent.MME_DIDMSGMGRFINISHEDINIT);
                postEvent(MMEvent.MME_DIDLOADCHATS);
                postEvent(MMEvent.MME_UNREADNUMCHANGED);

                if (XFrameMgr.instance(ctx).getSocketStatus() == XFMgrStateEvent.STATE_XFMGR_CONNECTED) {
                    resendUnsentMessages();
                }
                doWebSyncAfterLogin();
            }
        });

        // Started with a saved account: log in to the web server again with the saved
        // credentials. A manual login has already done so (webState is 2 then).
        if (WebMgr.instance().webState < WebConst.WLS_LOGINED) {
            doAutoLogin();
        }
    }

    @Override
    public void onLogoutFini() {
        _bHasInited = false;
        bWebSynced = false;
        _chatsArray = new LinkedList<XChatModel>();
        _contactsDict = new HashMap<Long, TContact>();
        _groupsArray = new ArrayList<TContactsGroup>();
        _deProtectGroupDict = new HashMap<Short, TContactsGroup>();
        _roomsArray = new ArrayList<TChatRoom>();
        _roomMembersDict = new HashMap<String, TRoomMember>();
        _addFriendArray = new ArrayList<TAddFriend>();
        unsendQueue.clear();
        pbDict = null;
        _curChatWith = -1;
        _messageid = 0;
        loginMsgID = 0;
        loginRoomArray = null;
        _offmsgMinID = 0;
        _offmsgMaxID = 0;
        inputMessage = null;
        if (tts != null) {
            tts.shutdown();
            tts = null;
            ttsReady = false;
        }
    }

    /**
     * Web login with the saved credentials (loginbyglobalkey, or by phone/jxid). Success goes
     * through SettingMgr.onLoginSuccess like a manual login, which connects the chat channel and
     * calls onLoginResult. A refusal of the saved credentials logs the account out.
     */
    private void doAutoLogin() {
        HashMap<String, Object> params = Login.instance().toLoginParams(true);
        if (params == null) {
            return;
        }
        Log.d("[ZOZO]", "MsgMgr auto login");
        WebMgr.instance().request_login(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                if (err != 0) {
                    WebMgr.instance().webState = WebConst.WLS_DISCONNECT;
                    Log.e("[ZOZO]", "auto login network error");
                    return;
                }
                int status = json.optInt("status");
                Log.d("[ZOZO]", "auto login status=" + status);
                if (status == 1) {
                    if (Login.instance().globalkey == 0) {
                        return;
                    }
                    SettingMgr.instance(ctx).onLoginSuccess(json);
                } else if (status == WebConst.Error_local_already_call_login) {
                    // another login is running
                } else {
                    WebMgr.instance().webState = WebConst.WLS_DISCONNECT;
                    if (status == WebConst.Error_register_phone_notexist || status == WebConst.Error_password_error || status == 3 || status == 10 || status == WebConst.Error_version_toolow) {
                        SettingMgr.instance(ctx).actionLogout(0, "");
                    }
                }
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Called by SettingMgr.onLoginSuccess with the whole login reply: the offline message range,
     * the last message id the server knows and the rooms the account is in.
     */
    public void onLoginResult(JSONObject json) {
        _offmsgMinID = json.optLong("minid");
        _offmsgMaxID = json.optLong("maxid");
        loginMsgID = json.optLong("msgid");
        if (loginMsgID > _messageid && _messageid > 0) {
            _messageid = loginMsgID;
            MsgIDSetting.saveSettingMsgID(_messageid, Login.instance().globalkey);
        }
        loginRoomArray = json.optJSONArray("room");
        bWebSynced = false;
        doWebSyncAfterLogin();
    }

    /**
     * Runs once per login, when both the local data is loaded and the web login is done: syncs
     * the contacts from the server and brings the rooms in line with the login reply.
     */
    private void doWebSyncAfterLogin() {
        if (!_bHasInited || bWebSynced || WebMgr.instance().webState < WebConst.WLS_LOGINED) {
            return;
        }
        bWebSynced = true;
        if (_messageid > loginMsgID) {
            reportMessageID();
        }
        doWebUpdateContacts();
        doWebMatchPhoneBook();
        // The account's own contact row, which the profile screens update after a save.
        fetchStrangerBasicInfo(Login.instance().globalkey, null);
        if (Login.instance().curLoginUser != null) {
            doWebUpdateCompany(Login.instance().curLoginUser.comid);
        }

        if (loginRoomArray != null) {
            ArrayList<TChatRoom> updateRooms = new ArrayList<TChatRoom>();
            ArrayList<Long> loginRoomIds = new ArrayList<Long>();
            for (int i = 0; i < loginRoomArray.length(); i++) {
                JSONObject jroom = loginRoomArray.optJSONObject(i);
                if (jroom == null) {
                    continue;
                }
                TChatRoom room = new TChatRoom();
                room.initDefault();
                room.dataFromJson(jroom);
                loginRoomIds.add(room.getRoomid());
                TChatRoom local = queryAChatRoom(room.getRoomid());
                if (local == null || local.getVer() != room.getVer()) {
                    updateRooms.add(room);
                }
            }
            ArrayList<TChatRoom> removeRooms = new ArrayList<TChatRoom>();
            for (TChatRoom r : _roomsArray) {
                if (!loginRoomIds.contains(r.getRoomid())) {
                    removeRooms.add(r);
                }
            }
            if (removeRooms.size() > 0) {
                doRemoveRooms(removeRooms, null);
            }
            if (updateRooms.size() > 0) {
                doWebUpdateRooms(updateRooms);
            }
        }
    }

    // ========================================= 时间和消息id

    /**
     * upmsgid.php: tells the server the last message id used here; the login reply hands it back
     * as "msgid", so another install of the account goes on after it.
     */
    private void reportMessageID() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        params.put("msgid", _messageid);
        WebMgr.instance().request_MsgIDWithBlock(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Server time in seconds (local clock corrected by the last time frame).
     */
    public static long getTime() {
        return System.currentTimeMillis() / 1000 + timeOffset;
    }

    public void didReceiveTime(long servertime) {
        timeOffset = servertime - System.currentTimeMillis() / 1000;
    }

    private long nextMessageID() {
        _messageid++;
        MsgIDSetting.saveSettingMsgID(_messageid, Login.instance().globalkey);
        return _messageid;
    }

    // ========================================= 本地文件

    private String dataDir(String sub) {
        String dir = ZozoApp.getInstance().getCacheDataPath() + sub + "/";
        File f = new File(dir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return dir;
    }

    public String getLocalAvatarPath(long globalkey) {
        return dataDir("avatar") + globalkey + ".jpg";
    }

    public String getLoaclComeAcrossPicPath(long globalkey, String urlshort) {
        return dataDir("meetpic") + globalkey + "_" + urlshort.replace('/', '_');
    }

    public String getLocalPicturePath(long fromgk, long msgid) {
        return dataDir("picture") + fromgk + "_" + msgid + ".jpg";
    }

    public String getLocalVoicePath(long fromgk, long msgid) {
        return dataDir("voice") + fromgk + "_" + msgid + ".spx";
    }

    /**
     * Downloads the contact's avatar over the cached file. The completion gets DCRT_YES once the
     * new file is in place, DCRT_NO if the download failed.
     */
    public void updateLocalAvatar(TContact contact, final DBMgrCompletion completion) {
        String avatar = contact.getAvatar();
        if (avatar == null || avatar.length() == 0) {
            new File(getLocalAvatarPath(contact.getGlobalkey())).delete();
            if (completion != null) {
                completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
            }
            return;
        }
        WebMgr.instance().download_fileWithBlock(WebMgr.composeAvatarPath(avatar),
                getLocalAvatarPath(contact.getGlobalkey()), new DownloadCompletion() {
                    @Override
                    public void onSuccess(String url, String localPath) {
                        if (completion != null) {
                            completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, localPath, 0);
                        }
                    }

                    @Override
                    public void onFailed(String url, int err) {
                        if (completion != null) {
                            completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, err);
                        }
                    }

                    @Override
                    public void onProgress(long pos, long total) {
                    }
                });
    }

    /**
     * The parameters every web request of the logged-in user starts with: the request type, the
     * user's globalkey and web session.
     */
    private static HashMap<String, Object> sessionParams(String type) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("globalkey", Login.instance().globalkey);
        params.put("session", Login.instance().websession);
        return params;
    }

    private static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scales the picture down to at most 1280 pixels on its long side and writes it as JPEG.
     */
    private static boolean compressPicture(String src, String dst) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, opts);
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        if (longSide <= 0) {
            return false;
        }
        int sample = 1;
        while (longSide / (sample * 2) >= 1280) {
            sample *= 2;
        }
        opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(src, opts);
        if (bmp == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            bmp.recycle();
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // ========================================= 事件

    private void postEvent(MMEvent ev) {
        EventBus.getDefault().post(new MsgMgrEvent(ev));
    }

    private void postEvent(MMEvent ev, Object param) {
        EventBus.getDefault().post(new MsgMgrEvent(ev, param));
    }

    /**
     * Reloads the chat list from the database (queued after any pending write), swaps it in on the
     * main thread and then posts the given events, so their subscribers read the new list.
     */
    private void reloadChats(final MsgMgrEvent... events) {
        final LinkedList<XChatModel> chats = new LinkedList<XChatModel>();
        DBMgr.instance(ctx).loadChats(chats, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                // logged out meanwhile
                if (Login.instance().globalkey == 0) {
                    return;
                }
                if (resultType == DBCompletionResultType.DCRT_YES) {
                    fillChatsInfo(chats);
                    _chatsArray = chats;
                }
                for (MsgMgrEvent e : events) {
                    EventBus.getDefault().post(e);
                }
                EventBus.getDefault().post(new MsgMgrEvent(MMEvent.MME_UNREADNUMCHANGED));
            }
        });
    }

    /**
     * Fills the display name and avatar: the contact for a one-to-one chat, the room for a group
     * chat. Both are never null.
     */
    private void fillChatsInfo(List<XChatModel> chats) {
        for (XChatModel xchat : chats) {
            xchat.name = "";
            xchat.avatar = "";
            if (xchat.chattype == DBConst.CMT_P2Q) {
                TChatRoom room = queryAChatRoom(xchat.chatwith);
                if (room != null) {
                    xchat.name = room.getRoomname() == null ? "" : room.getRoomname();
                    xchat.avatar = room.getAvatar() == null ? "" : room.getAvatar();
                    xchat.isMute = room.rcvtype != 0 || room.mode == 1;
                }
            } else if (xchat.chattype == DBConst.CMT_P2P) {
                fillChatByContact(xchat, queryAContact(xchat.chatwith));
            }
        }
    }

    private void fillChatByContact(XChatModel xchat, TContact c) {
        if (c != null) {
            String n = c.getDispName();
            xchat.name = n == null ? "" : n;
            xchat.avatar = c.getAvatar() == null ? "" : c.getAvatar();
        } else if (xchat.chatwith == 1L) {
            xchat.name = "示例团队";
        }
    }

    private void fillPinyin(TContact c) {
        if (c.getPinyin() == null) {
            c.setPinyin(PinYin.getPinyin(c.getDispName()));
        }
    }

    /**
     * Keeps connection changes: once the chat channel is up again the unsent messages go out.
     */
    public void onEventMainThread(XFMgrStateEvent event) {
        if (event == XFMgrStateEvent.STATE_XFMGR_CONNECTED && _bHasInited) {
            resendUnsentMessages();
        }
    }

    // ========================================= 会话

    /**
     * Copies the chat list for the message tab. Chats with a contact of a locked secret group are
     * left out. Returns false until the data is loaded.
     */
    public boolean doLoadChats(ArrayList<XChatModel> dataSource) {
        if (!_bHasInited) {
            return false;
        }
        dataSource.clear();
        for (XChatModel xchat : _chatsArray) {
            if (isInLockedGroup(xchat)) {
                continue;
            }
            dataSource.add(xchat);
        }
        return true;
    }

    /**
     * True for a one-to-one chat whose contact is in a secret group (gtype 40..240) that is locked.
     */
    private boolean isInLockedGroup(XChatModel xchat) {
        if (xchat.chattype != DBConst.CMT_P2P) {
            return false;
        }
        TContact c = queryAContact(xchat.chatwith);
        return c != null && c.getGtype() >= DBConst.FGT_SECRET_1 && c.getGtype() <= DBConst.FGT_SECRET_END
                && !_deProtectGroupDict.containsKey(c.getGtype());
    }

    public long queryChatCid(long chatwith, short chattype) {
        for (XChatModel xchat : _chatsArray) {
            if (xchat.chatwith == chatwith && xchat.chattype == chattype) {
                return xchat.cid;
            }
        }
        return -1;
    }

    private XChatModel queryChatByCid(long cid) {
        for (XChatModel xchat : _chatsArray) {
            if (xchat.cid == cid) {
                return xchat;
            }
        }
        return null;
    }

    public int getUnreadNum() {
        return getUnreadNumExcludeCid(-1);
    }

    public int getUnreadNumExcludeCid(long cid) {
        int total = 0;
        for (XChatModel xchat : _chatsArray) {
            if (xchat.cid == cid) {
                continue;
            }
            if (isInLockedGroup(xchat)) {
                continue;
            }
            total += xchat.getUnread();
        }
        return total;
    }

    /**
     * Marks the incoming messages of the chat as read (state 43). Room chats only reset their
     * unread counter.
     */
    public void setChatAllMsgRead(long cid, short chattype) {
        if (cid == -1) {
            return;
        }
        XChatModel xchat = queryChatByCid(cid);
        if (chattype == DBConst.CMT_P2Q) {
            if (xchat != null) {
                RoomUnread.saveUnread(xchat.chatwith, 0);
            }
            reloadChats(new MsgMgrEvent(MMEvent.MME_DIDSETCHATREADSTATE, Long.valueOf(cid)));
            return;
        }
        if (xchat == null) {
            return;
        }
        DBMgr.instance(ctx).updateMsgStateByCID(cid, xchat.chatwith, DBConst.MS_READ_CLEAR_BADGE, null);
        reloadChats(new MsgMgrEvent(MMEvent.MME_DIDSETCHATREADSTATE, Long.valueOf(cid)));
    }

    /**
     * Same as setChatAllMsgRead for chats whose messages come from many senders (message centre,
     * company notices, red bags).
     */
    public void setChatAllMsgReadWithoutFromGK(long cid, short chattype) {
        if (cid == -1) {
            return;
        }
        DBMgr.instance(ctx).updateMsgStateByCIDWithoutFromGK(cid, 0, DBConst.MS_READ_CLEAR_BADGE, null);
        reloadChats(new MsgMgrEvent(MMEvent.MME_DIDSETCHATREADSTATE, Long.valueOf(cid)));
    }

    public void doUpdateStateByMsgID(long msgid, long fromgk, short state) {
        DBMgr.instance(ctx).updateMsgStateByMsgID(msgid, fromgk, state, null);
        reloadChats();
    }

    /**
     * Loads the newest page of a chat into msgArray as XMessageModel with the sender's name and
     * avatar filled in. The completion gets DBMgr's result (DCRT_CANLOADMORE when older messages
     * exist).
     */
    public void doLoadAChat(long cid, final ArrayList<Object> msgArray, final DBMgrCompletion completion) {
        final LinkedList<XMessageModel> outArray = new LinkedList<XMessageModel>();
        DBMgr.instance(ctx).loadAChat(cid, outArray, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType != DBCompletionResultType.DCRT_NO) {
                    msgArray.clear();
                    for (XMessageModel xmsg : outArray) {
                        fillMessageSender(xmsg);
                        msgArray.add(xmsg);
                    }
                }
                if (completion != null) {
                    completion.DBMgrCompletionHandler(resultType, msgArray, extra);
                }
            }
        });
    }

    /**
     * Puts the page older than the first message in msgArray in front of it.
     */
    public void doLoadAChatMore(long cid, final ArrayList<Object> msgArray, final DBMgrCompletion completion) {
        final ArrayList<XMessageModel> inArray = new ArrayList<XMessageModel>();
        long lastdate = getTime();
        for (Object o : msgArray) {
            if (o instanceof XMessageModel) {
                XMessageModel x = (XMessageModel) o;
                if (inArray.size() == 0) {
                    lastdate = x.getMsgdate();
                }
                inArray.add(x);
            }
        }
        final LinkedList<XMessageModel> outArray = new LinkedList<XMessageModel>();
        DBMgr.instance(ctx).loadAChatMore(cid, inArray, outArray, lastdate, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType != DBCompletionResultType.DCRT_NO) {
                    msgArray.clear();
                    for (XMessageModel xmsg : outArray) {
                        fillMessageSender(xmsg);
                        msgArray.add(xmsg);
                    }
                    msgArray.addAll(inArray);
                }
                if (completion != null) {
                    completion.DBMgrCompletionHandler(resultType, msgArray, extra);
                }
            }
        });
    }

    /**
     * Room history: the local page first; when the database has no older page the history is
     * fetched from the server (offmsg.php roomhist before the oldest sid), stored and loaded.
     * DCRT_NOMOREDATA means the server has nothing older either.
     */
    public void doLoadARoomChatMore(final long cid, final long chatwith, final ArrayList<Object> msgArray, final DBMgrCompletion completion) {
        doLoadAChatMore(cid, msgArray, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType == DBCompletionResultType.DCRT_CANLOADMORE) {
                    if (completion != null) {
                        completion.DBMgrCompletionHandler(resultType, msgArray, extra);
                    }
                    return;
                }
                fetchRoomHistory(chatwith, minRoomSid(msgArray), new DBMgrCompletion() {
                    @Override
                    public void DBMgrCompletionHandler(DBCompletionResultType rt, Object d, int count) {
                        if (rt != DBCompletionResultType.DCRT_YES) {
                            if (completion != null) {
                                completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NOMOREDATA, msgArray, 0);
                            }
                            return;
                        }
                        long realcid = cid != -1 ? cid : queryChatCid(chatwith, DBConst.CMT_P2Q);
                        doLoadAChatMore(realcid, msgArray, new DBMgrCompletion() {
                            @Override
                            public void DBMgrCompletionHandler(DBCompletionResultType rt2, Object d2, int e2) {
                                if (completion != null) {
                                    completion.DBMgrCompletionHandler(
                                            rt2 == DBCompletionResultType.DCRT_NO ? rt2 : DBCompletionResultType.DCRT_CANLOADMORE,
                                            msgArray, e2);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The smallest server sid among the loaded room messages, 0 when none has one: the history
     * older than it is what the server is asked for.
     */
    private static long minRoomSid(ArrayList<Object> msgArray) {
        long minsid = 0;
        for (Object o : msgArray) {
            if (o instanceof XMessageModel) {
                long sid = ((XMessageModel) o).getSid();
                if (sid > 0 && (minsid == 0 || sid < minsid)) {
                    minsid = sid;
                }
            }
        }
        return minsid;
    }

    /**
     * Called when a chat opened with too few local messages. For a room the latest history is
     * fetched from the server; when it is stored, MME_DIDOFFLINEROOMBLANKDOWNLOAD carries the
     * chat's cid so the open chat reloads.
     */
    public void doBlankLoadARoomChat(long cid, final long chatwith, ArrayList<Object> msgArray, final DBMgrCompletion completion) {
        if (queryAChatRoom(chatwith) == null) {
            if (completion != null) {
                completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
            }
            return;
        }
        fetchRoomHistory(chatwith, minRoomSid(msgArray), new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType rt, Object d, int count) {
                if (rt != DBCompletionResultType.DCRT_YES) {
                    if (completion != null) {
                        completion.DBMgrCompletionHandler(rt, null, 0);
                    }
                    return;
                }
                final LinkedList<XChatModel> chats = new LinkedList<XChatModel>();
                DBMgr.instance(ctx).loadChats(chats, new DBMgrCompletion() {
                    @Override
                    public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                        if (resultType == DBCompletionResultType.DCRT_YES) {
                            fillChatsInfo(chats);
                            _chatsArray = chats;
                        }
                        long newcid = queryChatCid(chatwith, DBConst.CMT_P2Q);
                        postEvent(MMEvent.MME_DIDOFFLINEROOMBLANKDOWNLOAD, Long.valueOf(newcid));
                        postEvent(MMEvent.MME_DIDOFFLINECHATDOWNLOADED);
                        if (completion != null) {
                            completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * offmsg.php type=roomhist: up to 20 room messages older than beforesid (0 = the newest).
     * The messages are stored; the completion gets DCRT_YES with the count, or DCRT_NOMOREDATA.
     */
    private void fetchRoomHistory(final long roomid, long beforesid, final DBMgrCompletion completion) {
        HashMap<String, Object> params = sessionParams("roomhist");
        params.put("roomid", roomid);
        params.put("lastsid", beforesid);
        WebMgr.instance().fetch_OfflineMsg(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                if (err != 0 || json.optInt("status") != 1) {
                    completion.DBMgrCompletionHandler(
                            err != 0 ? DBCompletionResultType.DCRT_NO : DBCompletionResultType.DCRT_NOMOREDATA, null, 0);
                    return;
                }
                JSONArray data = json.optJSONArray("data");
                final ArrayList<TMessage> msgs = parseRoomMessages(roomid, data);
                if (msgs.size() == 0) {
                    completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NOMOREDATA, null, 0);
                    return;
                }
                for (TMessage m : msgs) {
                    // history is not unread
                    if (m.getMsgdir() == DBConst.MD_TOME) {
                        m.setMsgstate(DBConst.MS_READ_CLEAR_BADGE);
                    }
                }
                DBMgr.instance(ctx).batchInsertRoomMessages(msgs, new DBMgrCompletion() {
                    @Override
                    public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                        completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, null, msgs.size());
                    }
                });
            }

            @Override
            public void done() {
            }
        });
    }

    private ArrayList<TMessage> parseRoomMessages(long roomid, JSONArray data) {
        ArrayList<TMessage> msgs = new ArrayList<TMessage>();
        if (data == null) {
            return msgs;
        }
        long me = Login.instance().globalkey;
        for (int i = 0; i < data.length(); i++) {
            JSONObject jm = data.optJSONObject(i);
            if (jm == null) {
                continue;
            }
            TMessage m = new TMessage();
            m.fromRoomOfflineMsg(jm, roomid, me);
            msgs.add(m);
        }
        return msgs;
    }

    private void fillMessageSender(XMessageModel xmsg) {
        long fromgk = xmsg.getFromgk();
        xmsg.name = "";
        xmsg.avatar = "";
        if (fromgk == Login.instance().globalkey && Login.instance().curLoginUser != null) {
            xmsg.name = Login.instance().curLoginUser.name;
            xmsg.avatar = Login.instance().curLoginUser.avatar;
            return;
        }
        if (xmsg.getChattype() == DBConst.CMT_P2Q) {
            TRoomMember m = queryARoomMember(xmsg.getTogk(), fromgk);
            if (m != null) {
                xmsg.name = m.getDispName();
                xmsg.avatar = m.getAvatar();
                return;
            }
        }
        TContact c = queryAContact(fromgk);
        if (c != null) {
            xmsg.name = c.getDispName();
            xmsg.avatar = c.getAvatar();
        }
    }

    public void doRemoveAChat(final long cid, final DBMgrCompletion completion) {
        ArrayList<TMessage> removed = new ArrayList<TMessage>();
        DBMgr.instance(ctx).removeAChat(cid, removed, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                reloadChats(new MsgMgrEvent(MMEvent.MME_DIDREMOVEACHAT, Long.valueOf(cid)));
                if (completion != null) {
                    completion.DBMgrCompletionHandler(resultType, data, extra);
                }
            }
        });
    }

    public void doRemoveAMessage(final TMessage msg) {
        DBMgr.instance(ctx).removeAMessage(msg.getFromgk(), msg.getMessageid(), null);
        reloadChats(new MsgMgrEvent(MMEvent.MME_DIDREMOVEAMESSAGE, Long.valueOf(msg.getMessageid())));
    }

    /**
     * Marks the message as retracted (control 112) locally; the retract notice to the other side
     * is sent by doSendNotiRetreat_Message.
     */
    public void localRetreatMsg(final TMessage msg) {
        String[] ids = {String.valueOf(msg.getMessageid())};
        msg.setControl(DBConst.MC_RETREATED);
        DBMgr.instance(ctx).retreatMsgByNotifyMsg(ids, msg.getFromgk(), null);
        reloadChats(new MsgMgrEvent(MMEvent.MME_DIDRETREATMSGWITHFROMGK, Long.valueOf(msg.getFromgk())));
    }

    /**
     * A burn-after-reading message counts as destroyed once it was opened (state 50 to 55).
     */
    public boolean isMessageDestoryed(TMessage msg) {
        if (msg.getMsgdir() == DBConst.MD_FROMME) {
            return false;
        }
        return msg.getMsgstate() >= 50 && msg.getMsgstate() <= 55;
    }

    public void setMessageDestoryed(final TMessage msg) {
        if (msg.getMsgdir() != DBConst.MD_FROMME) {
            msg.setMsgstate(DBConst.MS_DESTROYED);
        }
        final long cid = msg.getCid();
        DBMgr.instance(ctx).setMessageDestoryed(msg, null);
        reloadChats(new MsgMgrEvent(MMEvent.MME_DIDAUTODESTROYMSGDIEWITHCID, Long.valueOf(cid)));
    }

    /**
     * Sends the read notice for the queued messages that are not handled yet, one notice per
     * sender with the ids joined by ';', and stores their new state. Handled entries are removed
     * from the queue. In rooms (sendNotify false) only the local state changes.
     */
    public void onUIReadMsgStateChanged(Map<Long, XReadStateModel> readStateDict, boolean sendNotify) {
        if (readStateDict == null || readStateDict.size() == 0) {
            return;
        }
        ArrayList<XMessageModel> readArray = new ArrayList<XMessageModel>();
        Map<Long, StringBuilder> idsBySender = new HashMap<Long, StringBuilder>();
        Iterator<Map.Entry<Long, XReadStateModel>> it = readStateDict.entrySet().iterator();
        while (it.hasNext()) {
            XReadStateModel rs = it.next().getValue();
            it.remove();
            if (rs == null || rs.bHandled || rs.msg == null) {
                continue;
            }
            rs.bHandled = true;
            XMessageModel xmsg = rs.msg;
            if (xmsg.getMsgdir() != DBConst.MD_TOME) {
                continue;
            }
            readArray.add(xmsg);
            if (xmsg.getChattype() == DBConst.CMT_P2Q) {
                continue;
            }
            StringBuilder sb = idsBySender.get(xmsg.getFromgk());
            if (sb == null) {
                sb = new StringBuilder();
                idsBySender.put(xmsg.getFromgk(), sb);
            }
            sb.append(xmsg.getMessageid()).append(';');
        }
        if (readArray.size() == 0) {
            return;
        }
        DBMgr.instance(ctx).updateReadMsgStateByArray(readArray, null);
        if (sendNotify) {
            for (Map.Entry<Long, StringBuilder> e : idsBySender.entrySet()) {
                sendNotify(e.getValue().toString(), e.getKey(), getTime(), DBConst.MMT_NOTI_READ, (byte) '0');
            }
        }
        reloadChats(new MsgMgrEvent(MMEvent.MME_DIDSENDOUTREADSTATEMSG));
    }

    // ========================================= 发送

    /**
     * Frame type for a message: one-to-one 'a'..'j', room 'n'..'x', notices '0' '1' 'A' 'B' 'M'.
     */
    private static byte stypeOf(short chattype, short msgtype) {
        if (chattype == DBConst.CMT_P2Q) {
            switch (msgtype) {
                case DBConst.MMT_VOICE: return 'o';
                case DBConst.MMT_EMOTION: return 'p';
                case DBConst.MMT_PICTURE: return 'q';
                case DBConst.MMT_MAP: return 't';
                case DBConst.MMT_NAMECARD: return 'u';
                case DBConst.MMT_NOTITEXT: return 'v';
                case DBConst.MMT_REDBAG:
                case DBConst.MMT_REDBAG_OPEN: return 'w';
                case DBConst.MMT_VOICE_TEXT: return 'x';
                default: return 'n';
            }
        }
        switch (msgtype) {
            case DBConst.MMT_VOICE: return 'b';
            case DBConst.MMT_EMOTION: return 'c';
            case DBConst.MMT_PICTURE: return 'd';
            case DBConst.MMT_MAP: return 'g';
            case DBConst.MMT_NAMECARD: return 'h';
            case DBConst.MMT_REDBAG:
            case DBConst.MMT_REDBAG_OPEN: return 'i';
            case DBConst.MMT_VOICE_TEXT: return 'j';
            case DBConst.MMT_NOTI_READ: return '0';
            case DBConst.MMT_NOTI_RETREATMSG: return '1';
            case DBConst.MMT_NOTI_ADDFRIEND: return 'A';
            case DBConst.MMT_NOTI_ADDFRIEND_ANSWER: return 'B';
            case DBConst.MMT_NOTI_MSG_WRITING: return 'N';
            default:
                if (msgtype >= 100 && msgtype < 130) {
                    return 'M';
                }
                return 'a';
        }
    }

    private TMessage newOutMessage(String body, long to, byte control, byte chattype, short msgtype, long time) {
        TMessage msg = new TMessage();
        msg.setMessageid(nextMessageID());
        msg.setFromgk(Login.instance().globalkey);
        msg.setTogk(to);
        msg.setChattype((short) chattype);
        msg.setMsgtype(msgtype);
        msg.setMsgdir(DBConst.MD_FROMME);
        msg.setMsgstate(DBConst.MS_SENDING);
        msg.setControl((short) (control == 0 ? 1 : control));
        msg.setMsgdate(time);
        msg.setMessage(body);
        msg.setSid(0);
        return msg;
    }

    /**
     * Stores an outgoing message, shows it (MME_DIDSENDOUTAMSG) and sends it when the body is
     * ready. With an upload pending (state 2) the caller sends it after the upload.
     */
    private void insertAndSend(final TMessage msg) {
        DBMgr.instance(ctx).insertAMessage(msg, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType != DBCompletionResultType.DCRT_YES) {
                    return;
                }
                if (msg.getMsgstate() == DBConst.MS_SENDING) {
                    sendOutMessage(msg);
                }
                reloadChats(new MsgMgrEvent(MMEvent.MME_DIDSENDOUTAMSG, msg));
            }
        });
    }

    /**
     * Hands the message to the chat channel (only while connected) and keeps it queued until its
     * ACK arrives.
     */
    private void sendOutMessage(TMessage msg) {
        boolean queued = false;
        for (UnsendMsgQueueItem item : unsendQueue) {
            if (item.unsent.getMessageid() == msg.getMessageid()) {
                item.unsent = msg;
                item.actionTime = System.currentTimeMillis() / 1000;
                queued = true;
                break;
            }
        }
        if (!queued) {
            UnsendMsgQueueItem item = new UnsendMsgQueueItem();
            item.unsent = msg;
            item.actionTime = System.currentTimeMillis() / 1000;
            unsendQueue.add(item);
        }
        XFrameMgr xf = XFrameMgr.instance(ctx);
        if (xf.getSocketStatus() != XFMgrStateEvent.STATE_XFMGR_CONNECTED) {
            return;
        }
        xf.doSendNormalMessage(msg.getFromgk(), msg.getTogk(), msg.getMessageid(),
                stypeOf(msg.getChattype(), msg.getMsgtype()), msg.getMessage(),
                (byte) msg.getControl(), msg.getMsgdate());
        if (msg.getMsgstate() < DBConst.MS_SENT && msg.getChattype() != DBConst.CMT_P2P_NOTIMSG) {
            msg.setMsgstate(DBConst.MS_SENT);
            DBMgr.instance(ctx).updateMsgStateByMsgID(msg.getMessageid(), msg.getFromgk(), DBConst.MS_SENT, null);
        }
    }

    private void resendUnsentMessages() {
        ArrayList<UnsendMsgQueueItem> items = new ArrayList<UnsendMsgQueueItem>(unsendQueue);
        for (UnsendMsgQueueItem item : items) {
            TMessage m = item.unsent;
            if (m.getMessage() == null || m.getMessage().length() == 0) {
                continue;
            }
            if (m.getMsgstate() == DBConst.MS_SENDING || m.getMsgstate() == DBConst.MS_SENT) {
                sendOutMessage(m);
            }
        }
    }

    private void sendNotify(String body, long to, long time, short msgtype, byte stype) {
        TMessage msg = newOutMessage(body, to, (byte) 1, (byte) 3, msgtype, time);
        DBMgr.instance(ctx).insertANotifyMsg(msg, null);
        sendOutMessage(msg);
    }

    public void doSendTextMessage(String text, long to, byte control, byte chattype, long time) {
        insertAndSend(newOutMessage(text, to, control, chattype, DBConst.MMT_TEXT, time));
    }

    public void doSendEmotionMessage(String emotion, long to, byte control, byte chattype, long time) {
        insertAndSend(newOutMessage(emotion, to, control, chattype, DBConst.MMT_EMOTION, time));
    }

    /**
     * Body "latitude;longitude;map picture;place name".
     */
    public void doSendMapMessage(String picurl, String name, double latitude, double longitude,
                                 long to, byte control, byte chattype, long time) {
        String body = String.format(Locale.US, "%f;%f;%s;%s", latitude, longitude, picurl, name);
        insertAndSend(newOutMessage(body, to, control, chattype, DBConst.MMT_MAP, time));
    }

    /**
     * Body "globalkey;jxid;avatar;name" of the person on the card.
     */
    public void doSendNamecardMessage(User user, long to, byte control, byte chattype, long time) {
        String body = String.format(Locale.US, "%d;%s;%s;%s", user.globalkey,
                user.jxid == null ? "" : user.jxid,
                user.avatar == null ? "" : user.avatar,
                user.getDispName() == null ? "" : user.getDispName());
        insertAndSend(newOutMessage(body, to, control, chattype, DBConst.MMT_NAMECARD, time));
    }

    /**
     * Red bag (msgtype 11, body "a{...}") and red bag opened (12, body "b{...}").
     */
    public void doSendMsgExtend_RedbagMessage(String body, long to, byte control, byte chattype, byte msgtype, long time) {
        insertAndSend(newOutMessage(body, to, control, chattype, (short) msgtype, time));
    }

    /**
     * Group notice line (msgtype 10), JSON {"t":a|b|c,"u":name,"d":time}; shown in the sender's
     * own chat too.
     */
    public void doSendNotiRoomNotitextMessage(String json, long roomid, long time) {
        insertAndSend(newOutMessage(json, roomid, (byte) 1, (byte) 2, DBConst.MMT_NOTITEXT, time));
    }

    /**
     * The picture is copied (scaled unless the original is wanted) to the local picture file,
     * shown at once, uploaded, and sent as "name;name" when the upload returns.
     */
    public void doSendPictureMessage(final String imagePath, long to, byte control, byte chattype, long time, final boolean isOriginImg) {
        final TMessage msg = newOutMessage("", to, control, chattype, DBConst.MMT_PICTURE, time);
        msg.setMsgstate(DBConst.MS_UPLOADING);
        final String localPath = getLocalPicturePath(msg.getFromgk(), msg.getMessageid());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = isOriginImg ? copyFile(imagePath, localPath) : compressPicture(imagePath, localPath);
                if (!ok) {
                    ok = copyFile(imagePath, localPath);
                }
                final boolean fileOk = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!fileOk) {
                            msg.setMsgstate(DBConst.MS_UPLOAD_FAIL);
                        }
                        insertAndSend(msg);
                        if (fileOk) {
                            uploadAndSend(msg, localPath, true);
                        }
                    }
                });
            }
        }).start();
    }

    public void doSendVoiceMessage(String voicePath, int duration, long to, byte control, byte chattype, long time) {
        sendVoice(voicePath, duration, null, to, control, chattype, DBConst.MMT_VOICE, time);
    }

    public void doSendVoiceTextMessage(String voicePath, int duration, String text, long to, byte control, byte chattype, long time) {
        sendVoice(voicePath, duration, text == null ? "" : text, to, control, chattype, DBConst.MMT_VOICE_TEXT, time);
    }

    /** Voice (type 2) or voice with its recognised text (type 13, text not null). */
    private void sendVoice(String voicePath, int duration, String text, long to, byte control, byte chattype, short type, long time) {
        TMessage msg = newOutMessage("", to, control, chattype, type, time);
        msg.setMsgstate(DBConst.MS_UPLOADING);
        String localPath = getLocalVoicePath(msg.getFromgk(), msg.getMessageid());
        if (!copyFile(voicePath, localPath)) {
            msg.setMsgstate(DBConst.MS_UPLOAD_FAIL);
            insertAndSend(msg);
            return;
        }
        insertAndSend(msg);
        uploadAndSend(msg, localPath, false, duration, text);
    }

    private void uploadAndSend(final TMessage msg, String localPath, boolean picture) {
        uploadAndSend(msg, localPath, picture, 0, null);
    }

    /**
     * Uploads the file (uppicture.php or upspx.php), builds the body from the stored name and
     * sends the message. A failed upload leaves the message in state 4.
     */
    private void uploadAndSend(final TMessage msg, String localPath, final boolean picture, final int duration, final String text) {
        WebMgrCompletion done = new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                if (err != 0 || json.optInt("status") != 1 || json.optString("data").length() == 0) {
                    msg.setMsgstate(DBConst.MS_UPLOAD_FAIL);
                    DBMgr.instance(ctx).updateMsgStateByMsgID(msg.getMessageid(), msg.getFromgk(), DBConst.MS_UPLOAD_FAIL, null);
                    reloadChats(new MsgMgrEvent(MMEvent.MME_DIDSENDOUTAMSG, msg));
                    return;
                }
                String name = json.optString("data");
                String body;
                if (picture) {
                    body = name + ";" + name;
                } else if (text == null) {
                    body = name + ";" + duration;
                } else {
                    JSONObject jb = new JSONObject();
                    try {
                        jb.put("u", name);
                        jb.put("n", duration);
                        jb.put("t", text);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    body = jb.toString();
                }
                msg.setMessage(body);
                msg.setMsgstate(DBConst.MS_SENDING);
                DBMgr.instance(ctx).updateSendingMsgStateAndContent(msg.getMessageid(), msg.getFromgk(), body, DBConst.MS_SENDING, null);
                sendOutMessage(msg);
                reloadChats(new MsgMgrEvent(MMEvent.MME_DIDSENDOUTAMSG, msg));
            }

            @Override
            public void done() {
            }
        };
        if (picture) {
            WebMgr.instance().upload_MsgPic(localPath, msg.getMessageid(), done);
        } else {
            WebMgr.instance().upload_Voice(localPath, msg.getMessageid(), done);
        }
    }

    /**
     * "Typing" notice, "a{f,t,v}"; not stored and not resent.
     */
    public void doSendNotiWritingStateMessage(String body, long to, long time) {
        XFrameMgr xf = XFrameMgr.instance(ctx);
        if (xf.getSocketStatus() != XFMgrStateEvent.STATE_XFMGR_CONNECTED) {
            return;
        }
        xf.doSendNormalMessage(Login.instance().globalkey, to, nextMessageID(), (byte) 'N', body, (byte) 1, time);
    }

    /**
     * Retract notice: body is the retracted message id(s) joined by ';'.
     */
    public void doSendNotiRetreat_Message(String msgids, long to, long time) {
        sendNotify(msgids, to, time, DBConst.MMT_NOTI_RETREATMSG, (byte) '1');
    }

    /**
     * Message-centre notice: text is the sub-code letter followed by JSON.
     */
    public void doSendNotiMsgCenter_Message(String text, long to, long time, short msgtype) {
        sendNotify(text, to, time, msgtype, (byte) 'M');
    }

    /**
     * Sends the friend request (token}@$text}@$name}@$avatar) and stores it as record.
     */
    public void doSendNotiAddFriend_Message(TAddFriend af) {
        TMessage msg = newOutMessage(af.getMessage(), af.getTogk(), (byte) 1, (byte) 3, DBConst.MMT_NOTI_ADDFRIEND, getTime());
        af.setMessageid(msg.getMessageid());
        saveAddFriend(af);
        DBMgr.instance(ctx).insertANotifyMsg(msg, null);
        sendOutMessage(msg);
    }

    /**
     * Accepts an incoming request: the answer "1}@$name}@$avatar" goes to the requester, the
     * record becomes "added" (20) and the contact list is refreshed from the server.
     */
    public void doSendNotiAddFriendAnswer_Message(TAddFriend af, String reply) {
        TMessage msg = newOutMessage(reply, af.getFromgk(), (byte) 1, (byte) 3, DBConst.MMT_NOTI_ADDFRIEND_ANSWER, getTime());
        DBMgr.instance(ctx).insertANotifyMsg(msg, null);
        sendOutMessage(msg);
        af.setProgress(DBConst.AFP_ACCEPT);
        af.setMsgstate(DBConst.MS_READ_CLEAR_BADGE);
        saveAddFriend(af);
        doWebUpdateContacts();
    }

    // ========================================= 接收

    /**
     * Called on the socket thread; the work moves to the main thread, where the queue and the
     * lists are kept.
     */
    public void didReceiveACK(final long messageid) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAck(messageid);
            }
        });
    }

    private void onAck(long messageid) {
        onAck(messageid, DBConst.MS_RCVACK);
    }

    /** Drops the message from the unsent queue and stores its new state (11 sent, 12/13 refused). */
    private void onAck(long messageid, short state) {
        long me = Login.instance().globalkey;
        TMessage acked = null;
        for (int i = unsendQueue.size() - 1; i >= 0; i--) {
            if (unsendQueue.get(i).unsent.getMessageid() == messageid) {
                acked = unsendQueue.remove(i).unsent;
            }
        }
        if (acked != null && acked.getChattype() == DBConst.CMT_P2P_NOTIMSG) {
            DBMgr.instance(ctx).removeANotifyMsg(me, messageid, null);
            return;
        }
        DBMgr.instance(ctx).updateMsgStateByMsgID(messageid, me, state, null);
        reloadChats(new MsgMgrEvent(MMEvent.MME_DIDSENDRECIVEACK, Long.valueOf(messageid)));
    }

    /**
     * Error 12: the receiver blocked me; 13: not a friend yet and the stranger limit is reached.
     */
    public void didReceiveACKWithError(final long messageid, final byte error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAckError(messageid, error);
            }
        });
    }

    private void onAckError(long messageid, byte error) {
        onAck(messageid, error == 13 ? DBConst.MS_RCVACK_STRANGER : DBConst.MS_RCVACK_BLACKLIST);
    }

    /**
     * A chat or room message from the channel: stored, then MME_DIDRECEIVEAMSG with the message
     * (its cid set). Room messages of a chat that is not open raise the room's unread count.
     */
    public void didReceiveAMessage(final TMessage msg, boolean bNotify) {
        if (msg.getChattype() == DBConst.CMT_P2Q && msg.getFromgk() == Login.instance().globalkey) {
            msg.setMsgdir(DBConst.MD_FROMME);
            msg.setMsgstate(DBConst.MS_RCVACK);
        }
        if (msg.getChattype() == DBConst.CMT_P2P && queryAContact(msg.getFromgk()) == null && msg.getFromgk() != 1L) {
            fetchStrangerBasicInfo(msg.getFromgk(), null);
        }
        DBMgr.instance(ctx).insertAMessage(msg, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType != DBCompletionResultType.DCRT_YES) {
                    return;
                }
                if (msg.getChattype() == DBConst.CMT_P2Q && msg.getMsgdir() == DBConst.MD_TOME && _curChatWith != msg.getTogk()) {
                    RoomUnread.saveUnread(msg.getTogk(), RoomUnread.readUnread(msg.getTogk()) + 1);
                }
                reloadChats(new MsgMgrEvent(MMEvent.MME_DIDRECEIVEAMSG, msg));
            }
        });
    }

    /**
     * Notices: read (20), retract (28), friend request (22) and answer (23) act on the stored
     * data; message-centre, company and red bag notices are kept in their chat.
     */
    public void didReceiveANotify(final TMessage msg, boolean bNotify) {
        switch (msg.getMsgtype()) {
            case DBConst.MMT_NOTI_READ:
                DBMgr.instance(ctx).updateBeReadStateByNotifyMsg(msg, null, new DBMgrCompletion() {
                    @Override
                    public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                        reloadChats(new MsgMgrEvent(MMEvent.MME_DIDRECEIVEBEREADMSG, Long.valueOf(msg.getFromgk())));
                    }
                });
                return;
            case DBConst.MMT_NOTI_RETREATMSG: {
                String[] ids = msg.getMessage() == null ? null : msg.getMessage().split(";");
                DBMgr.instance(ctx).retreatMsgByNotifyMsg(ids, msg.getFromgk(), null);
                reloadChats(new MsgMgrEvent(MMEvent.MME_DIDRETREATMSGWITHFROMGK, Long.valueOf(msg.getFromgk())));
                return;
            }
            case DBConst.MMT_NOTI_ADDFRIEND: {
                TAddFriend af = new TAddFriend(msg);
                String[] parts = msg.getMessage() == null ? new String[0] : msg.getMessage().split("\\}@\\$");
                if (parts.length > 2) af.setName(parts[2]);
                if (parts.length > 3) af.setAvatar(parts[3]);
                af.setDir(DBConst.MD_TOME);
                af.setMsgstate(DBConst.MS_RECEIVED);
                af.setProgress(DBConst.AFP_RECEIVEREQUEST);
                af.setSource(DBConst.AFS_BYSEARCH_NUMBER);
                saveAddFriend(af);
                return;
            }
            case DBConst.MMT_NOTI_ADDFRIEND_ANSWER: {
                String[] parts = msg.getMessage() == null ? new String[0] : msg.getMessage().split("\\}@\\$");
                TAddFriend af = null;
                for (TAddFriend f : _addFriendArray) {
                    if (f.getDir() == DBConst.MD_FROMME && f.getTogk() == msg.getFromgk()) {
                        af = f;
                        break;
                    }
                }
                if (af == null) {
                    af = new TAddFriend(msg);
                    af.setFromgk(Login.instance().globalkey);
                    af.setTogk(msg.getFromgk());
                    af.setDir(DBConst.MD_FROMME);
                    if (parts.length > 1) af.setName(parts[1]);
                    if (parts.length > 2) af.setAvatar(parts[2]);
                }
                af.setProgress(DBConst.AFP_BEACCEPT);
                af.setMsgstate(DBConst.MS_RECEIVED);
                saveAddFriend(af);
                doWebUpdateContacts();
                return;
            }
            default:
                break;
        }
        // 消息中心(5/7/8)、公司(6): one chat per chattype
        DBMgr.instance(ctx).insertAMessageByCTGroup(msg, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType != DBCompletionResultType.DCRT_YES) {
                    return;
                }
                reloadChats(new MsgMgrEvent(MMEvent.MME_DIDRECEIVEAMSG, msg));
            }
        });
    }

    /**
     * Only the "typing" notice arrives here; the chat title shows it for a moment.
     */
    public void didReceiveANotifyWithoutSave(TMessage msg, boolean bNotify) {
        inputMessage = msg;
        EventBus.getDefault().post(XFMgrStateEvent.STATE_XFMGR_SHURUSTART);
    }

    /**
     * The server kicked this session (login elsewhere): log out and show the login screen.
     */
    public void beKickOut(JSONObject extraData) {
        Log.d("[ZOZO]", "MsgMgr beKickOut " + extraData);
        SettingMgr.instance(ctx).actionLogout(1, "您的账号已在其他设备登录，请重新登录");
    }

    // ========================================= 离线消息

    /**
     * offmsg.php type=lastfetch with the range from the login reply. One-to-one messages are
     * stored in one batch; notices are handled like live ones. Status 107: nothing waiting.
     */
    public void fetchOfflineMsg(long minid, long maxid) {
        HashMap<String, Object> params = sessionParams("lastfetch");
        params.put("minid", minid);
        params.put("maxid", maxid);
        WebMgr.instance().fetch_OfflineMsg(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                if (err != 0 || json.optInt("status") != 1 || Login.instance().globalkey == 0) {
                    return;
                }
                JSONArray data = json.optJSONArray("data");
                if (data == null || data.length() == 0) {
                    return;
                }
                final ArrayList<TMessage> msgs = new ArrayList<TMessage>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jm = data.optJSONObject(i);
                    if (jm == null) {
                        continue;
                    }
                    TMessage m = new TMessage();
                    m.fromOfflineMsg(jm);
                    short mt = m.getMsgtype();
                    if (m.getChattype() == DBConst.CMT_P2P_MSGEXTEND) {
                        continue;
                    }
                    if (m.getChattype() == DBConst.CMT_P2P && (mt == DBConst.MMT_NOTI_READ || mt == DBConst.MMT_NOTI_ADDFRIEND || mt == DBConst.MMT_NOTI_ADDFRIEND_ANSWER || mt == DBConst.MMT_NOTI_RETREATMSG)) {
                        didReceiveANotify(m, false);
                    } else if (m.getChattype() >= 5) {
                        didReceiveANotify(m, false);
                    } else {
                        if (queryAContact(m.getFromgk()) == null && m.getFromgk() != 1L) {
                            fetchStrangerBasicInfo(m.getFromgk(), null);
                        }
                        msgs.add(m);
                    }
                }
                if (msgs.size() == 0) {
                    return;
                }
                DBMgr.instance(ctx).batchInsertMessages(msgs, new DBMgrCompletion() {
                    @Override
                    public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object d, int extra) {
                        if (resultType != DBCompletionResultType.DCRT_YES) {
                            return;
                        }
                        reloadOfflineChats(msgs);
                    }
                });
            }

            @Override
            public void done() {
            }
        });
    }

    /** Reloads the chats once downloaded offline messages are stored: an event per chat, then one for all. */
    private void reloadOfflineChats(ArrayList<TMessage> msgs) {
        ArrayList<MsgMgrEvent> events = new ArrayList<MsgMgrEvent>();
        ArrayList<Long> cids = new ArrayList<Long>();
        for (TMessage m : msgs) {
            if (!cids.contains(m.getCid())) {
                cids.add(m.getCid());
                events.add(new MsgMgrEvent(MMEvent.MME_DIDOFFLINEMSGDOWNLOADED, Long.valueOf(m.getCid())));
            }
        }
        events.add(new MsgMgrEvent(MMEvent.MME_DIDOFFLINECHATDOWNLOADED));
        reloadChats(events.toArray(new MsgMgrEvent[events.size()]));
    }

    /**
     * offmsg.php type=roomoffline, rooms=[{roomid,lastrcv,lastsnd}] with the newest stored sid
     * of each room; the reply data=[{roomid,msg:[...]}] is stored and counted as unread.
     */
    public void fetchRoomOfflineMsg() {
        if (!_bHasInited || _roomsArray.size() == 0) {
            return;
        }
        JSONArray rooms = new JSONArray();
        for (TChatRoom room : _roomsArray) {
            TRoomOfflineReq req = new TRoomOfflineReq();
            req.roomid = room.getRoomid();
            for (XChatModel xchat : _chatsArray) {
                if (xchat.chattype == DBConst.CMT_P2Q && xchat.chatwith == req.roomid) {
                    req.lastrcv = xchat.maxsid;
                    break;
                }
            }
            JSONObject jr = new JSONObject();
            try {
                jr.put("roomid", req.roomid);
                jr.put("lastrcv", req.lastrcv);
                jr.put("lastsnd", req.lastsnd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            rooms.put(jr);
        }
        HashMap<String, Object> params = sessionParams("roomoffline");
        params.put("rooms", rooms.toString());
        WebMgr.instance().fetch_OfflineMsg(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                if (err != 0 || json.optInt("status") != 1 || !_bHasInited) {
                    return;
                }
                JSONArray data = json.optJSONArray("data");
                if (data == null || data.length() == 0) {
                    return;
                }
                final ArrayList<TMessage> msgs = new ArrayList<TMessage>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jroom = data.optJSONObject(i);
                    if (jroom == null) {
                        continue;
                    }
                    long roomid = jroom.optLong("roomid");
                    ArrayList<TMessage> roomMsgs = parseRoomMessages(roomid, jroom.optJSONArray("msg"));
                    int unread = 0;
                    for (TMessage m : roomMsgs) {
                        if (m.getMsgdir() == DBConst.MD_TOME) {
                            unread++;
                        }
                    }
                    if (unread > 0 && _curChatWith != roomid) {
                        RoomUnread.saveUnread(roomid, RoomUnread.readUnread(roomid) + unread);
                    }
                    msgs.addAll(roomMsgs);
                }
                if (msgs.size() == 0) {
                    return;
                }
                DBMgr.instance(ctx).batchInsertRoomMessages(msgs, new DBMgrCompletion() {
                    @Override
                    public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object d, int extra) {
                        reloadOfflineChats(msgs);
                    }
                });
            }

            @Override
            public void done() {
            }
        });
    }

    // ========================================= 联系人

    public TContact queryAContact(long globalkey) {
        return _contactsDict.get(globalkey);
    }

    public void cache_update_contact(TContact contact) {
        fillPinyin(contact);
        _contactsDict.put(contact.getGlobalkey(), contact);
    }

    /**
     * Refreshes the name and avatar shown for the contact's chat.
     */
    public void cache_updateMsgByContact(TContact contact) {
        for (XChatModel xchat : _chatsArray) {
            if (xchat.chattype == DBConst.CMT_P2P && xchat.chatwith == contact.getGlobalkey()) {
                fillChatByContact(xchat, contact);
            }
        }
    }

    public void updateAContact(final TContact contact) {
        DBMgr.instance(ctx).updateAContact(contact, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType != DBCompletionResultType.DCRT_YES) {
                    return;
                }
                cache_update_contact(contact);
                cache_updateMsgByContact(contact);
                postEvent(MMEvent.MME_DIDWEBUPDATECONTACTS);
            }
        });
    }

    /**
     * The contact is kept as a stranger (type 1, flags kept), so chats still show a name.
     */
    public void removeAContact(final TContact contact) {
        Map<Long, TContact> dict = new HashMap<Long, TContact>();
        dict.put(contact.getGlobalkey(), contact);
        DBMgr.instance(ctx).removeContactsAndGroup(dict, new ArrayList<TContactsGroup>(), new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                contact.setCtype((short) ((contact.getCtype() & 0x00f0) | DBConst.CT_STRANGER));
                cache_update_contact(contact);
                postEvent(MMEvent.MME_DIDWEBUPDATECONTACTS);
            }
        });
    }

    /**
     * member.php getuserbasic for the user; the answer is stored as contact. The completion gets
     * DCRT_YES when the contact was updated.
     */
    public void fetchStrangerBasicInfo(final long globalkey, final DBMgrCompletion completion) {
        HashMap<String, Object> params = sessionParams("getuserbasic");
        params.put("usergk", globalkey);
        WebMgr.instance().request_UserBasicInfo(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                JSONObject data = (err == 0 && json.optInt("status") == 1) ? json.optJSONObject("data") : null;
                if (data == null || Login.instance().globalkey == 0) {
                    if (completion != null) {
                        completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
                    }
                    return;
                }
                final TContact c = new TContact();
                c.setContactByJson(data);
                c.setGlobalkey(globalkey);
                c.seemc = data.optString("seemc");
                c.seemp = data.optString("seemp");
                c.bussp = data.optString("bussp");
                c.stch = data.optInt("stch");
                TContact old = queryAContact(globalkey);
                if (old != null && !data.has("gtype")) {
                    c.setGtype(old.getGtype());
                    c.setCtype(old.getCtype());
                    c.setMemo(old.getMemo());
                    c.setMemophone(old.getMemophone());
                }
                DBMgr.instance(ctx).updateAContact(c, new DBMgrCompletion() {
                    @Override
                    public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object d, int extra) {
                        if (resultType == DBCompletionResultType.DCRT_YES) {
                            cache_update_contact(c);
                            cache_updateMsgByContact(c);
                            if (c.getGlobalkey() == Login.instance().globalkey && Login.instance().curLoginUser != null) {
                                Login.instance().curLoginUser.userFromTContact(c);
                            }
                            postEvent(MMEvent.MME_DIDWEBUPDATECONTACTS);
                        }
                        if (completion != null) {
                            completion.DBMgrCompletionHandler(resultType, c, extra);
                        }
                    }
                });
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * getgf.php: all contact groups and friends of the account, stored over the local ones.
     * Reply data{group:[{gtype,name,memo,ver}], friend:[contact]}.
     */
    private void doWebUpdateContacts() {
        HashMap<String, Object> params = sessionParams("getgf");
        WebMgr.instance().request_BatchUpdateUGInfo(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                if (err != 0 || json.optInt("status") != 1 || Login.instance().globalkey == 0) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                final Map<Long, TContact> dict = new HashMap<Long, TContact>();
                final ArrayList<TContactsGroup> groups = new ArrayList<TContactsGroup>();
                JSONArray jgroups = data.optJSONArray("group");
                if (jgroups != null) {
                    for (int i = 0; i < jgroups.length(); i++) {
                        JSONObject jg = jgroups.optJSONObject(i);
                        if (jg == null) continue;
                        groups.add(new TContactsGroup(null, (short) jg.optInt("gtype"),
                                jg.optString("name"), jg.optString("memo"), jg.optInt("ver")));
                    }
                }
                JSONArray jfriends = data.optJSONArray("friend");
                if (jfriends != null) {
                    for (int i = 0; i < jfriends.length(); i++) {
                        JSONObject jf = jfriends.optJSONObject(i);
                        if (jf == null) continue;
                        TContact c = new TContact();
                        c.setContactByJson(jf);
                        dict.put(c.getGlobalkey(), c);
                    }
                }
                DBMgr.instance(ctx).webUpdateContacts(dict, groups, null);
                reloadContacts(MMEvent.MME_DIDWEBUPDATECONTACTS);
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * haoyoutuijian.php: the users whose phone numbers are in the device's phone book. The
     * answer (data[] of userbasic) is kept in the hytj .set file, which the new-friends and
     * phone-book screens list as people to add.
     */
    private void doWebMatchPhoneBook() {
        Map<String, TPBModel> pb = pbDict();
        if (pb.isEmpty()) {
            return;
        }
        StringBuilder numbers = new StringBuilder();
        for (String phone : pb.keySet()) {
            if (numbers.length() > 0) {
                numbers.append(',');
            }
            numbers.append(phone);
        }
        HashMap<String, Object> params = sessionParams("haoyoutuijian");
        params.put("number", numbers.toString());
        WebMgr.instance().request_RecommendUser(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                if (err != 0 || json.optInt("status") != 1 || Login.instance().globalkey == 0) {
                    return;
                }
                JSONArray data = json.optJSONArray("data");
                if (data == null) {
                    data = new JSONArray();
                }
                SettingMgr sm = SettingMgr.instance(ctx);
                sm.getHytjSetting().contactsJsonString = data.toString();
                sm.getHytjSetting().contactsNum = data.length();
                sm.setHytjSetting();
                postEvent(MMEvent.MME_NEEDREFRESHADDFRIEND);
            }

            @Override
            public void done() {
            }
        });
    }

    private void reloadContacts(final MMEvent ev) {
        final Map<Long, TContact> contacts = new HashMap<Long, TContact>();
        final ArrayList<TContactsGroup> groups = new ArrayList<TContactsGroup>();
        DBMgr.instance(ctx).loadContacts(contacts, groups, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType != DBCompletionResultType.DCRT_YES || Login.instance().globalkey == 0) {
                    return;
                }
                _contactsDict = contacts;
                _groupsArray = groups;
                fillChatsInfo(_chatsArray);
                postEvent(ev);
                postEvent(MMEvent.MME_UNREADNUMCHANGED);
            }
        });
    }

    public void addAContactGroup(TContactsGroup group, final DBMgrCompletion completion) {
        final ArrayList<TContactsGroup> groups = new ArrayList<TContactsGroup>();
        DBMgr.instance(ctx).addAContactGroup(group, groups, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType == DBCompletionResultType.DCRT_YES) {
                    _groupsArray = groups;
                    postEvent(MMEvent.MME_DIDCHANGECONTACTSGROUP);
                }
                if (completion != null) {
                    completion.DBMgrCompletionHandler(resultType, data, extra);
                }
            }
        });
    }

    /**
     * Groups a friend can be moved to: the fixed ones (gtype 1-3, named as in
     * contacts_group_default, which the server does not list), the self-defined ones (gtype up to
     * 19) and the unlocked secret groups.
     */
    public void loadCanSelectContactsGroup(ArrayList<TContactsGroup> dataSource) {
        String[] fixed = ctx.getResources().getStringArray(R.array.contacts_group_default);
        for (short t = DBConst.FGT_COMMERCIAL; t <= DBConst.FGT_FAMILY; t++) {
            dataSource.add(new TContactsGroup(null, t, fixed[t], "", 1));
        }
        for (TContactsGroup g : _groupsArray) {
            if (g.getGtype() <= DBConst.FGT_SELFDEF_MAX) {
                dataSource.add(g);
            }
        }
        for (TContactsGroup g : _deProtectGroupDict.values()) {
            dataSource.add(g);
        }
    }

    /**
     * Unlocks the secret groups (gtype 40 to 240) whose password (the group memo) matches.
     * Returns how many groups were unlocked.
     */
    public int unProtectGroupByPasswd(String passwd) {
        int count = 0;
        for (TContactsGroup g : _groupsArray) {
            if (g.getGtype() >= DBConst.FGT_SECRET_1 && g.getGtype() <= DBConst.FGT_SECRET_END && passwd.equals(g.getMemo())
                    && !_deProtectGroupDict.containsKey(g.getGtype())) {
                _deProtectGroupDict.put(g.getGtype(), g);
                count++;
            }
        }
        if (count > 0) {
            postEvent(MMEvent.MME_DIDUNLOCKCONTACTS);
        }
        return count;
    }

    /**
     * Phone book of the device: phone number (digits only) to name. Read once per login.
     */
    public Map<String, TPBModel> pbDict() {
        if (pbDict == null) {
            pbDict = new HashMap<String, TPBModel>();
            ContentResolver cr = ctx.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(0);
                        String number = cursor.getString(1);
                        if (number == null) {
                            continue;
                        }
                        number = number.replaceAll("[^0-9]", "");
                        if (number.startsWith("86") && number.length() == 13) {
                            number = number.substring(2);
                        }
                        TPBModel pb = new TPBModel();
                        pb.pbname = name;
                        pb.phone = number;
                        pbDict.put(number, pb);
                    }
                }
            } catch (SecurityException e) {
                Log.e("[ZOZO]", "no permission to read contacts");
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return pbDict;
    }

    // ========================================= 好友请求

    /**
     * Stores the record (replacing the stored one of the same pair and direction) and updates
     * the in-memory list; MME_NEEDREFRESHADDFRIEND follows.
     */
    private void saveAddFriend(TAddFriend af) {
        ArrayList<TAddFriend> arr = new ArrayList<TAddFriend>();
        arr.add(af);
        DBMgr.instance(ctx).batchRemoveAAddFriendRecord(arr, null);
        DBMgr.instance(ctx).batchInsertAddFriendRecord(new ArrayList<TAddFriend>(arr), null);
        for (int i = _addFriendArray.size() - 1; i >= 0; i--) {
            TAddFriend f = _addFriendArray.get(i);
            if (f == af || (f.getFromgk() == af.getFromgk() && f.getTogk() == af.getTogk() && f.getDir() == af.getDir())) {
                _addFriendArray.remove(i);
            }
        }
        _addFriendArray.add(0, af);
        postEvent(MMEvent.MME_NEEDREFRESHADDFRIEND);
    }

    public void loadAddFriendRecord(final ArrayList<TAddFriend> dataSource, final DBMgrCompletion completion) {
        DBMgr.instance(ctx).loadAddFriend(dataSource, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType == DBCompletionResultType.DCRT_YES) {
                    _addFriendArray = new ArrayList<TAddFriend>(dataSource);
                }
                if (completion != null) {
                    completion.DBMgrCompletionHandler(resultType, dataSource, extra);
                }
            }
        });
    }

    public void clearAddFriendBadge(final DBMgrCompletion completion) {
        DBMgr.instance(ctx).clearAddFriendBadge(new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                for (TAddFriend f : _addFriendArray) {
                    if (f.getDir() == DBConst.MD_TOME) {
                        f.setMsgstate(DBConst.MS_READ_CLEAR_BADGE);
                    }
                }
                postEvent(MMEvent.MME_NEEDREFRESHADDFRIEND);
                if (completion != null) {
                    completion.DBMgrCompletionHandler(resultType, data, extra);
                }
            }
        });
    }

    public void batchRemoveAddFriendRecord(final ArrayList<TAddFriend> afArray, final DBMgrCompletion completion) {
        DBMgr.instance(ctx).batchRemoveAAddFriendRecord(afArray, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                for (TAddFriend af : afArray) {
                    for (int i = _addFriendArray.size() - 1; i >= 0; i--) {
                        TAddFriend f = _addFriendArray.get(i);
                        if (f.getFromgk() == af.getFromgk() && f.getTogk() == af.getTogk() && f.getDir() == af.getDir()) {
                            _addFriendArray.remove(i);
                        }
                    }
                }
                postEvent(MMEvent.MME_NEEDREFRESHADDFRIEND);
                if (completion != null) {
                    completion.DBMgrCompletionHandler(resultType, data, extra);
                }
            }
        });
    }

    public int getUnreadAddFriend() {
        int n = 0;
        for (TAddFriend f : _addFriendArray) {
            if (f.getDir() == DBConst.MD_TOME && f.getMsgstate() == DBConst.MS_RECEIVED) {
                n++;
            }
        }
        return n;
    }

    // ========================================= 群

    public TChatRoom queryAChatRoom(long roomid) {
        for (TChatRoom room : _roomsArray) {
            if (room.getRoomid() == roomid) {
                return room;
            }
        }
        return null;
    }

    public TRoomMember queryARoomMember(long roomid, long globalkey) {
        return _roomMembersDict.get(roomid + "." + globalkey);
    }

    public void doUpdateARoom(final TChatRoom room, final DBMgrCompletion completion) {
        DBMgr.instance(ctx).updateARoom(room, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType == DBCompletionResultType.DCRT_YES) {
                    for (int i = _roomsArray.size() - 1; i >= 0; i--) {
                        if (_roomsArray.get(i).getRoomid() == room.getRoomid()) {
                            _roomsArray.remove(i);
                        }
                    }
                    _roomsArray.add(room);
                    fillChatsInfo(_chatsArray);
                    postEvent(MMEvent.MME_DIDUPDATECHATROOMS);
                }
                if (completion != null) {
                    completion.DBMgrCompletionHandler(resultType, data, extra);
                }
            }
        });
    }

    public void doUpdateARoomMember(final TRoomMember member, final DBMgrCompletion completion) {
        DBMgr.instance(ctx).updateARoomMember(member, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType == DBCompletionResultType.DCRT_YES) {
                    _roomMembersDict.put(member.getRoomid() + "." + member.getGlobalkey(), member);
                    postEvent(MMEvent.MME_DIDUPDATEAROOMMEMBERS, Long.valueOf(member.getRoomid()));
                }
                if (completion != null) {
                    completion.DBMgrCompletionHandler(resultType, data, extra);
                }
            }
        });
    }

    public void doRemoveRoomMembers(final ArrayList<TRoomMember> members, final DBMgrCompletion completion) {
        DBMgr.instance(ctx).removeRoomMembers(members, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                ArrayList<Long> roomids = new ArrayList<Long>();
                for (TRoomMember m : members) {
                    _roomMembersDict.remove(m.getRoomid() + "." + m.getGlobalkey());
                    if (!roomids.contains(m.getRoomid())) {
                        roomids.add(m.getRoomid());
                    }
                }
                for (Long roomid : roomids) {
                    postEvent(MMEvent.MME_DIDUPDATEAROOMMEMBERS, roomid);
                }
                if (completion != null) {
                    completion.DBMgrCompletionHandler(resultType, data, extra);
                }
            }
        });
    }

    /**
     * Removes the rooms with their members, chat and messages.
     */
    public void doRemoveRooms(final ArrayList<TChatRoom> rooms, final DBMgrCompletion completion) {
        DBMgr.instance(ctx).removeRooms(rooms, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                for (TChatRoom r : rooms) {
                    long roomid = r.getRoomid();
                    for (int i = _roomsArray.size() - 1; i >= 0; i--) {
                        if (_roomsArray.get(i).getRoomid() == roomid) {
                            _roomsArray.remove(i);
                        }
                    }
                    Iterator<Map.Entry<String, TRoomMember>> it = _roomMembersDict.entrySet().iterator();
                    while (it.hasNext()) {
                        if (it.next().getValue().getRoomid() == roomid) {
                            it.remove();
                        }
                    }
                    RoomUnread.saveUnread(roomid, 0);
                }
                reloadChats(new MsgMgrEvent(MMEvent.MME_DIDUPDATECHATROOMS), new MsgMgrEvent(MMEvent.MME_DIDREMOVEACHAT));
                if (completion != null) {
                    completion.DBMgrCompletionHandler(resultType, data, extra);
                }
            }
        });
    }

    /**
     * chatroom.php type=fetchrooms, rooms=[{roomid,ver}]: the server answers data{full:[...],
     * step:[...]} (see DBMgr.webUpdateRooms), which is stored; the rooms and members are then
     * reloaded and MME_DIDUPDATECHATROOMS posted.
     */
    public void doWebUpdateRooms(ArrayList<TChatRoom> rooms) {
        if (rooms == null || rooms.size() == 0) {
            return;
        }
        JSONArray jrooms = new JSONArray();
        for (TChatRoom r : rooms) {
            JSONObject jr = new JSONObject();
            try {
                jr.put("roomid", r.getRoomid());
                jr.put("ver", r.getVer());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jrooms.put(jr);
        }
        HashMap<String, Object> params = sessionParams("fetchrooms");
        params.put("rooms", jrooms.toString());
        WebMgr.instance().request_Chatroom(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                if (err != 0 || json.optInt("status") != 1 || Login.instance().globalkey == 0) {
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                DBMgr.instance(ctx).webUpdateRooms(data.optJSONArray("full"), data.optJSONArray("step"), new DBMgrCompletion() {
                    @Override
                    public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object d, int extra) {
                        if (resultType == DBCompletionResultType.DCRT_YES) {
                            reloadRooms();
                        }
                    }
                });
            }

            @Override
            public void done() {
            }
        });
    }

    private void reloadRooms() {
        final ArrayList<TChatRoom> rooms = new ArrayList<TChatRoom>();
        final Map<String, TRoomMember> members = new HashMap<String, TRoomMember>();
        DBMgr.instance(ctx).loadRooms(rooms, null);
        DBMgr.instance(ctx).loadRoomMembers(members, new DBMgrCompletion() {
            @Override
            public void DBMgrCompletionHandler(DBCompletionResultType resultType, Object data, int extra) {
                if (resultType != DBCompletionResultType.DCRT_YES || Login.instance().globalkey == 0) {
                    return;
                }
                _roomsArray = rooms;
                _roomMembersDict = members;
                reloadChats(new MsgMgrEvent(MMEvent.MME_DIDUPDATECHATROOMS));
                // rooms that arrived after the channel login still get their offline messages
                if (XFrameMgr.instance(ctx).getSocketStatus() == XFMgrStateEvent.STATE_XFMGR_CONNECTED
                        && WebMgr.instance().webState >= WebConst.WLS_LOGINED) {
                    fetchRoomOfflineMsg();
                }
            }
        });
    }

    /**
     * One page of a room's members. Without force, a first page is answered from the stored
     * members when there are any; otherwise chatroomz.php type=fetchmembers (roomid, page) is
     * asked and the answer stored. The completion gets the members as ArrayList<TRoomMember>.
     */
    public void webQueryRoomMembers(final long roomid, int page, boolean force, final DBMgrCompletion completion) {
        if (!force && page <= 1) {
            ArrayList<TRoomMember> local = new ArrayList<TRoomMember>();
            for (TRoomMember m : _roomMembersDict.values()) {
                if (m.getRoomid() == roomid) {
                    local.add(m);
                }
            }
            if (local.size() > 0) {
                if (completion != null) {
                    completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, local, local.size());
                }
                return;
            }
        }
        HashMap<String, Object> params = sessionParams("fetchmembers");
        params.put("roomid", roomid);
        params.put("page", page);
        WebMgr.instance().request_ChatRoomWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                if (err != 0 || json.optInt("status") != 1) {
                    if (completion != null) {
                        completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_NO, null, 0);
                    }
                    return;
                }
                final ArrayList<TRoomMember> members = new ArrayList<TRoomMember>();
                JSONArray data = json.optJSONArray("data");
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jm = data.optJSONObject(i);
                        if (jm == null) continue;
                        TRoomMember m = new TRoomMember();
                        m.initDefault();
                        m.dataFromJson(jm);
                        m.setRoomid(roomid);
                        members.add(m);
                        _roomMembersDict.put(roomid + "." + m.getGlobalkey(), m);
                    }
                }
                DBMgr.instance(ctx).batchUpdateRoomMembers(members, null);
                if (completion != null) {
                    completion.DBMgrCompletionHandler(DBCompletionResultType.DCRT_YES, members, members.size());
                }
            }

            @Override
            public void done() {
            }
        });
    }

    // ========================================= 其他

    /**
     * Joined or left a company: the stored company is dropped so the next use reloads it.
     */
    public void onBecomeMemberOfCompany() {
        Login.instance().setCompany(null);
        postEvent(MMEvent.MME_DIDUPDATECOMPANY);
        // the caller sets the new company's comid right after this call
        handler.post(new Runnable() {
            @Override
            public void run() {
                doWebUpdateCompany(Login.instance().getCompany().comid);
            }
        });
    }

    /**
     * oacomz.php getcombasic: the company's basic info and whole organisation (data.combasic,
     * depart, member, ver) are kept in its database (jxcomdb_<comid>), then MME_DIDUPDATECOMPANY.
     */
    private void doWebUpdateCompany(final long comid) {
        if (comid <= 0) {
            return;
        }
        HashMap<String, Object> params = sessionParams(WebConst.WEBDOTYPE_GETCOMBASIC_VALUE);
        params.put("comid", comid);
        params.put("ver", Login.instance().getCompany().ver);
        WebMgr.instance().request_CompanyActionWithZip(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
                JSONObject data = (err == 0 && json.optInt("status") == 1) ? json.optJSONObject("data") : null;
                if (data == null || Login.instance().curLoginUser == null) {
                    return;
                }
                // the company's DB is written only for the user's own comid
                Login.instance().curLoginUser.comid = comid;
                Company company = Login.instance().getCompany();
                company.saveBasicFromJson(data, data.optInt("ver"));
                company.saveOrgCleanInstall(data);
                postEvent(MMEvent.MME_DIDUPDATECOMPANY);
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Adds a chat message to the favourites (func.php addfavorite).
     */
    public void doCollectAItem(long fromgk, String name, String message, long date) {
        HashMap<String, Object> params = sessionParams("addfavorite");
        params.put("content", message);
        params.put("catagory", 1);
        params.put("ref", "");
        WebMgr.instance().request_FuncCollect(params, new WebMgrCompletion() {
            @Override
            public void parseJson(JSONObject json, int err) {
            }

            @Override
            public void done() {
            }
        });
    }

    /**
     * Reads a text message aloud with the system speech engine; the speaker setting picks the
     * pitch (0 normal, 1 female/higher, 2 male/lower, 3 child).
     */
    public void tts_speak(final String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (tts == null) {
            tts = new TextToSpeech(ctx, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    ttsReady = status == TextToSpeech.SUCCESS;
                    if (ttsReady) {
                        doTTSChanged();
                        tts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(System.currentTimeMillis()));
                    }
                }
            });
            return;
        }
        if (ttsReady) {
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, String.valueOf(System.currentTimeMillis()));
        }
    }

    public void doTTSChanged() {
        if (tts == null || !ttsReady) {
            return;
        }
        float[] pitches = {1.0f, 1.3f, 0.8f, 1.6f};
        int speaker = SettingMgr.instance(ctx).appSetting.nttsspeaker;
        if (speaker < 0 || speaker >= pitches.length) {
            speaker = 0;
        }
        tts.setLanguage(Locale.CHINESE);
        tts.setPitch(pitches[speaker]);
    }
}
