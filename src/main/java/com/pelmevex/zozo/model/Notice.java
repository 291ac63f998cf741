/*
 * Serializable notice record filled from JSON by fromJson, which ignores a null object.
 */
package com.pelmevex.zozo.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class Notice implements Serializable {

	public String content = "";
	public int docid;
	public int time;
	public String title = "";
	/**
	 * Starts at 0L rather than null, and fromJson sets it to 0 when the key is missing.
	 */
	public Long globalkey=0l;
	public String dids = "";
	public int nid;
	public int bid;
	/**
	 * fromJson never sets depart, so it stays null unless it is assigned elsewhere.
	 */
	public String depart;
	public int read;

	public void fromJson(JSONObject json) {
		if (json == null) {
			return;
		}
		Log.d("[ZOZO]", "Fapiao fromJson:" + json.toString());
		content = json.optString("content");
		docid = json.optInt("docid");
		time = json.optInt("time");
		title = json.optString("title");
		globalkey = json.optLong("globalkey");
		dids = json.optString("dids");
		nid = json.optInt("nid");
		read = json.optInt("read");
		bid=json.optInt("bid");
	}
}
