/*
 * Serializable record filled from JSON by fromJson, which ignores a null object.
 */
package com.pelmevex.zozo.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class GroupVote implements Serializable {
	public int vid;
	public int endtime;
	/**
	 * Null until fromJson runs; optLong then gives 0 when the key is absent.
	 */
	public Long globalkey;
	public String fname;
	public int roomid;
	public long friedngk;
	public int cretime;
	public double money;
	public int set;
	public int count;
	public int status;
	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		Log.d("[ZOZO]", "Fapiao fromJson:" + json.toString());
		vid = json.optInt("vid");
		endtime = json.optInt("endtime");
		globalkey = json.optLong("globalkey");
		roomid = json.optInt("roomid");
		cretime = json.optInt("cretime");
		// optDouble yields NaN, not 0, when "money" is missing, so check it with Double.isNaN
		// before doing arithmetic.
		money = json.optDouble("money");
		status = json.optInt("status");
		count = json.optInt("count");
		set = json.optInt("set");
		friedngk = json.optLong("friedngk");
		fname = json.optString("fname");
	}


}
