/*
 * Holds one device's per-door values read from JSON: a doors count plus eight door and eight last
 * slots, each its own field. Absent keys give 0 or an empty string, and a null object leaves every
 * field unchanged.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class HeziCharge {
	
	public int mid = 0;
	public int hid = 0;
	public int doors = 0;
	public String deviceid = "";
	public String room = "";
	/**
	 * All eight slots are read whatever doors says, so a slot past that count holds whatever the
	 * JSON carries, or 0.
	 */
	public int door1 = 0;
	public int door2 = 0;
	public int door3 = 0;
	public int door4 = 0;
	public int door5 = 0;
	public int door6 = 0;
	public int door7 = 0;
	public int door8 = 0;
	
	public int last1 = 0;
	public int last2 = 0;
	public int last3 = 0;
	public int last4 = 0;
	public int last5 = 0;
	public int last6 = 0;
	public int last7 = 0;
	public int last8 = 0;
	
	public void fromJson(JSONObject json) {
		if(json == null){
			return;
		}
		mid = json.optInt("mid");
		hid = json.optInt("hid");
		doors = json.optInt("doors");
		door1 = json.optInt("door1");
		door2 = json.optInt("door2");
		door3 = json.optInt("door3");
		door4 = json.optInt("door4");
		door5 = json.optInt("door5");
		door6 = json.optInt("door6");
		door7 = json.optInt("door7");
		door8 = json.optInt("door8");
		
		last1 = json.optInt("last1");
		last2 = json.optInt("last2");
		last3 = json.optInt("last3");
		last4 = json.optInt("last4");
		last5 = json.optInt("last5");
		last6 = json.optInt("last6");
		last7 = json.optInt("last7");
		last8 = json.optInt("last8");
		
		deviceid = json.optString("deviceid");
		room = json.optString("room");
	}
	
}
