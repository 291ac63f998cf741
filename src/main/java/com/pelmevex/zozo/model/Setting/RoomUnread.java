package com.pelmevex.zozo.model.Setting;

import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-user unread counts of room (group) chats, kept in memory and saved as a "data" array of
 * {roomid, unread} objects in "<cache config path>roomunread<globalkey>". The file of the user
 * logged in is loaded on first use and again whenever the login changes.
 */
public class RoomUnread extends BaseSetting {
    private static final String ROOMUNREADFILE = "roomunread";
    private static final String JSONKEY_ROOMID = "roomid";
    private static final String JSONKEY_UNREAD = "unread";

    private static RoomUnread current = null;

    private final long globalkey;
    private final Map<Long, Integer> unreadDict = new HashMap<Long, Integer>();

    private RoomUnread(long globalkey) {
        this.globalkey = globalkey;
        loadFromFile(pathRoomUnreadByGK(globalkey));
    }

    private static synchronized RoomUnread instance() {
        long gk = Login.instance().globalkey;
        if (current == null || current.globalkey != gk) {
            current = new RoomUnread(gk);
        }
        return current;
    }

    /**
     * Returns 0 for a room with no saved count.
     */
    public static synchronized int readUnread(long roomid) {
        Integer unread = instance().unreadDict.get(roomid);
        return unread == null ? 0 : unread;
    }

    public static synchronized void saveUnread(long roomid, int unread) {
        RoomUnread ru = instance();
        Integer old = ru.unreadDict.get(roomid);
        if (old != null && old == unread) {
            return;
        }
        ru.unreadDict.put(roomid, unread);
        ru.saveToFile(pathRoomUnreadByGK(ru.globalkey));
    }

    public static String pathRoomUnreadByGK(long gk) {
        return ZozoApp.getInstance().getCacheConfigPath() + ROOMUNREADFILE + gk;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        if (json == null)
            return;

        JSONArray jsonAry = json.optJSONArray("data");
        if (null != jsonAry && jsonAry.length() > 0) {
            for (int idx = 0; idx < jsonAry.length(); idx++) {
                JSONObject jsonRU = jsonAry.optJSONObject(idx);
                if (jsonRU == null) {
                    continue;
                }
                unreadDict.put(jsonRU.optLong(JSONKEY_ROOMID), jsonRU.optInt(JSONKEY_UNREAD));
            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray jsonAry = new JSONArray();
        for (Map.Entry<Long, Integer> entry : unreadDict.entrySet()) {
            JSONObject jsonRU = new JSONObject();
            jsonRU.put(JSONKEY_ROOMID, entry.getKey());
            jsonRU.put(JSONKEY_UNREAD, entry.getValue());
            jsonAry.put(jsonRU);
        }
        json.put("total", jsonAry.length());
        json.put("data", jsonAry);
        return json;
    }

    @Override
    public void initDefault() {

    }
}
