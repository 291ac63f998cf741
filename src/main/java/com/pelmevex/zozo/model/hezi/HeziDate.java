/*
 * Reads mid, the date as a long, and deviceid from JSON; absent keys give 0 or empty, and null
 * input is ignored.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class HeziDate {

	public int mid = 0;
	public long date = 0;
	public String deviceid = "";
	
	public void fromJson(JSONObject json) {
		if(json == null){
			return;
		}
		
		mid = json.optInt("mid");
		date = json.optLong("date");
		deviceid = json.optString("deviceid");
	}
	
}
