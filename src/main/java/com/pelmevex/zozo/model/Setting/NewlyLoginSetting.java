/*
 * Holds the most recent login's keys, phone, id, password and web session, and stores them as one
 * JSON object through BaseSetting. On a missing or unreadable file, the base handler only resets
 * the defaults and writes no file.
 */
package com.pelmevex.zozo.model.Setting;

import org.json.JSONException;
import org.json.JSONObject;

public class NewlyLoginSetting extends BaseSetting {
    public long globalkey;
    public long avatargk;
    public String phone;
    public String jxid;
    public String password;
    public String websession;
    /**
     * pyqcover is not set by initDefault and is not carried through JSON, so it stays null unless
     * assigned elsewhere.
     */
    public String pyqcover;
    
    public NewlyLoginSetting() {
        initDefault();
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        if (json == null)
            return;

        globalkey = json.optLong("globalkey");
        avatargk = json.optLong("avatargk");
        
        phone = json.optString("phone");
        jxid = json.optString("jxid");
        password = json.optString("password");
        // The field websession maps to the JSON key "session" in both directions.
        websession = json.optString("session");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("globalkey", globalkey);
        json.put("avatargk", avatargk);
        json.put("phone", phone);
        json.put("jxid", jxid);
        json.put("password", password);
        json.put("session", websession);
        return json;
    }

    @Override
    public void initDefault() {
        globalkey = 0;
        avatargk = 0;
        phone = "";
        jxid ="";
        password ="";
        websession = "";
    }

    // ---------------------------------------------------------------------- override base
    @Override
    protected boolean checkDataValid() {
        return true;
    }

}
