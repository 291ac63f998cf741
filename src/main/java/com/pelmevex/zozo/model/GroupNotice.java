/*
 * Serializable notice record filled from JSON by fromJson; a null object leaves it unchanged.
 */
package com.pelmevex.zozo.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupNotice implements Serializable {
	public String content = "";
	public int time;
	public String title = "";
	/**
	 * This boxed Long stays null until fromJson sets it; after that, a missing key gives 0.
	 */
	public Long globalkey;
	public int nid;
	public int roomid;
	public String pics = "";



	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		Log.d("[ZOZO]", "Fapiao fromJson:" + json.toString());
		content = json.optString("content");
		time = json.optInt("time");
		title = json.optString("title");
		globalkey = json.optLong("globalkey");
		nid = json.optInt("nid");
		roomid = json.optInt("roomid");
		// pics is kept as the raw string.
		pics = json.optString("pics");
	}
}
