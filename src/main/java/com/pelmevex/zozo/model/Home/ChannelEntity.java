package com.pelmevex.zozo.model.Home;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event channel: its id and display name, read from the "data" rows of the event.json asset
 * (EventChannelMgr) and saved in EventChnlSetting.
 */
public class ChannelEntity {
    private int id;
    private String name;

    public ChannelEntity() {
        id = 0;
        name = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        this.id = json.optInt("id");
        this.name = json.optString("name");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        return json;
    }
}
