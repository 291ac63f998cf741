/*
 * Serializable record of a folder's name, URLs, size and counts, filled from JSON by fromJson,
 * which ignores a null object.
 */
package com.pelmevex.zozo.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupPhotoFolder implements Serializable {
	public String name = "";
	public int time;
	public String url = "";
	/**
	 * Stays null until fromJson runs; after that it is never null, since a missing key gives 0.
	 */
	public Long globalkey;
	public int fid;
	public int roomid;
	public int mode;
	public int num;
	
	public String purl= "";
	public String size= "";
	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		Log.d("[ZOZO]", "Fapiao fromJson:" + json.toString());
		name = json.optString("name");
		time = json.optInt("time");
		url = json.optString("url");
		globalkey = json.optLong("globalkey");
		fid = json.optInt("fid");
		roomid = json.optInt("roomid");
		mode = json.optInt("mode");
		num = json.optInt("num");
		purl = json.optString("purl");
		size = json.optString("size");
	}
}
