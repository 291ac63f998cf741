package com.pelmevex.zozo.model.Home;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app of the work grid (WorkGridSetting): its icon and title resources, its type
 * (WorkGridSetting.WGITYPE_*) and its place idx in the grid.
 */
public class WorkGridItem {
    public int imageid;
    public int titleid;
    public int type;
    public int idx;

    public WorkGridItem() {
        imageid = 0;
        titleid = 0;
        type = 0;
        idx = 0;
    }

    public static WorkGridItem fromValue(int imageid, int titleid, int type, int idx) {
        WorkGridItem item = new WorkGridItem();
        item.imageid = imageid;
        item.titleid = titleid;
        item.type = type;
        item.idx = idx;
        return item;
    }

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        this.imageid = json.optInt("imageid");
        this.titleid = json.optInt("titleid");
        this.type = json.optInt("type");
        this.idx = json.optInt("idx");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("imageid", imageid);
        json.put("titleid", titleid);
        json.put("type", type);
        json.put("idx", idx);
        return json;
    }
}
