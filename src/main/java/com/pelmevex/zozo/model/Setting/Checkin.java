/*
 * Plain data holder with public fields for one check-in record, filled from a JSON object by
 * fromJson. It is Serializable, so a whole instance can go through Java serialization.
 */
package com.pelmevex.zozo.model.Setting;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class Checkin implements Serializable{
	
	public int did;
	public int docid;
	public String title;
	public String content;
	public String location;
	public String longitude;
	public String latitude;
	public String pics;
	public String audio;
	public int time;
	public int cid;
	public int type;
	public long globalkey;
	public int status;
	public String name;
	public String present;
	public String avatar;
	public int fid;
	public long l1end;
	public long l2end;
	public long l3end;
	
	public boolean b;
	
	public Checkin() {
		content = "";
		title = "";
		globalkey = 0;
		did = 0;
		docid = 0;
		time = 0;
		cid = 0;
		type = 0;
		location = "";
		longitude = "";
		latitude = "";
		pics = "";
		audio = "";
		name = "";
		present = "";
		avatar = "";
		fid = 0;
		// -1 marks a status that was never set, but fromJson replaces it with 0 when the key is
		// absent.
		status = -1;
		
		b = false;
		
		l2end = 0;
		l1end = 0;
		l3end = 0;
	}
	
	/**
	 * Missing keys become "" or 0 through org.json's opt getters. longitude, latitude, type and b
	 * are not read here and keep their constructor values.
	 */
	public void fromJson(JSONObject json){
		if (json == null) {
			return;
		}
		Log.d("[ZOZO]", "Fapiao fromJson:" + json.toString());
		content = json.optString("content");
		docid = json.optInt("docid");
		cid = json.optInt("cid");
		time = json.optInt("time");
		title = json.optString("title");
		globalkey = json.optLong("globalkey");
		did = json.optInt("did");
		location = json.optString("location");
		audio = json.optString("audio");
		pics = json.optString("pics");
		status = json.optInt("status");
		name = json.optString("name");
		avatar = json.optString("avatar");
		present = json.optString("present");
		fid = json.optInt("fid");
		l1end = json.optInt("l1end");
		l2end = json.optInt("l2end");
		l3end = json.optInt("l3end");
	}
}
