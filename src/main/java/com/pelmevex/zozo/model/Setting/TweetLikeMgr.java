/*
 * Tracks which tweet ids the logged-in user has liked in an in-memory map, backed by a per-user
 * JSON file named tweetl followed by the global key in the cache config path. The constructor
 * loads that file once, and every addLiked or removeLiked rewrites the whole file. The path is
 * computed from the current login key at each call, so the save goes to whoever is logged in at
 * that moment.
 */
package com.pelmevex.zozo.model.Setting;

import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.model.Login;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetLikeMgr extends BaseSetting {
    private Map<Long, Boolean> tweetLikeDict;
    private static final String TWEETLIKEFILE = "tweetl";
    private static final String JSONKEY_TID = "tid";
    private static final String JSONKEY_LIKED = "liked";
    
    public TweetLikeMgr() {
        tweetLikeDict = new HashMap<Long, Boolean>();
        String filePath = pathTweetLikeByGK(Login.instance().globalkey);
        loadFromFile(filePath);
    }
    
    public boolean queryIsLiked(long tid){
        // Unknown ids return false, and an entry loaded with liked false also returns false.
        if (tweetLikeDict.containsKey(tid)) {
            return tweetLikeDict.get(tid);
        }
        
        return false;
    }
    
    public void addLiked(long tid){
        tweetLikeDict.put(tid, true);
        String filePath = pathTweetLikeByGK(Login.instance().globalkey);
        saveToFile(filePath);
    }
    
    public void removeLiked(long tid){
        // Unliking deletes the entry instead of storing false, so the id is absent from the next
        // saved file.
        tweetLikeDict.remove(tid);
        String filePath = pathTweetLikeByGK(Login.instance().globalkey);
        saveToFile(filePath);
    }
    
    public static String pathTweetLikeByGK(long gk) {
        return ZozoApp.getInstance().getCacheConfigPath() + TWEETLIKEFILE + gk;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        if (json == null)
            return;

        JSONArray jsonAry = json.optJSONArray("data");
        if (null != jsonAry && jsonAry.length() > 0) {
            for (int idx = 0; idx < jsonAry.length(); idx++) {
                JSONObject jsonTL = jsonAry.optJSONObject(idx);
                if (jsonTL == null) {
                    continue;
                }

                long tid = jsonTL.optLong(JSONKEY_TID);
                boolean liked = jsonTL.optBoolean(JSONKEY_LIKED);

                // A repeated tid overwrites the earlier one, so the last occurrence in the array
                // wins.
                tweetLikeDict.put(tid, liked);
            }
        }
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray jsonAry = new JSONArray();
        if (tweetLikeDict.size() > 0) {
            for (long tid : tweetLikeDict.keySet()) {
                JSONObject jsonTL = new JSONObject();
                jsonTL.put(JSONKEY_TID, tid);
                jsonTL.put(JSONKEY_LIKED, tweetLikeDict.get(tid));
                jsonAry.put(jsonTL);
            }
        }
        json.put("total", jsonAry.length());
        json.put("data", jsonAry);
        return json;
    }
    
    @Override
    public void initDefault() {
        
    }
    
    /**
     * Left empty, so a missing or unreadable file leaves the map empty and nothing is written
     * until the first like or unlike.
     */
    @Override
    protected void onLoadFaileInit(String localFilePath) {
        
    }
    
    @Override
    protected boolean checkDataValid() {
        return true;
    }
}
