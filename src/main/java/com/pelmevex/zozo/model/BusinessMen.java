/*
 * Holds a business entry's text fields and URL strings, which fromJson fills from a JSON object.
 * Every field starts as an empty string.
 */
package com.pelmevex.zozo.model;

import android.util.Log;

import org.json.JSONObject;

public class BusinessMen {
	public String name = "";
	public String present = "";
	public String blessing = "";
	public String logourl = "";
	public String imgurl = "";
	public String roomid = "";
	public String weburl = "";
	
	public void fromJson(JSONObject json) {
		if (json == null)
			return;
		Log.d("[ZOZO]", "Fapiao fromJson:" + json.toString());
		name = json.optString("name");
		present = json.optString("present");
		blessing = json.optString("blessing");
		logourl = json.optString("logourl");
		imgurl = json.optString("imgurl");
		roomid = json.optString("roomid");
		// weburl is read from the key "busweb", not "weburl".
		weburl = json.optString("busweb");
	}
}
