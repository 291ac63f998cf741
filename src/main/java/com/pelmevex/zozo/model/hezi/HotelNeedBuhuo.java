/*
 * Reads hid, hezi, door, name and shortname from JSON, with 0 or empty-string fallbacks for absent
 * keys; a null object is ignored.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class HotelNeedBuhuo {
	
	public int hid = 0;
	public int hezi = 0;
	public int door = 0;
	public String name = "";
	public String shortname = "";
	
	public void fromJson(JSONObject json) {
		if(json == null){
			return;
		}
		hid = json.optInt("hid");
		hezi = json.optInt("hezi");
		door = json.optInt("door");
		name = json.optString("name");
		shortname = json.optString("shortname");
	}
	
}
