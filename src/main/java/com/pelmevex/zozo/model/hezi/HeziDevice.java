/*
 * Copies mid, hid, doors, status, deviceid and room from a JSON object; absent keys yield 0 or an
 * empty string, and null input leaves the fields at their defaults.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class HeziDevice {
	
	public int mid = 0;
	public int hid = 0;
	public int doors = 0;
	public int status = 0;
	public String deviceid = "";
	public String room = "";
	
	public void fromJson(JSONObject json) {
		if(json == null){
			return;
		}
		mid = json.optInt("mid");
		hid = json.optInt("hid");
		doors = json.optInt("doors");
		status = json.optInt("status");
		deviceid = json.optString("deviceid");
		room = json.optString("room");
	}
	
}
