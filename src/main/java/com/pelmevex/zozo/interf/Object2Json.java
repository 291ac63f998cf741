package com.pelmevex.zozo.interf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that converts itself to and from JSON (see BaseSetting).
 */
public interface Object2Json {

    JSONObject toJson() throws JSONException;

    void fromJson(JSONObject json) throws JSONException;

    void initDefault();
}
