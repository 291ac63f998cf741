/*
 * Reads hid, name and shortname from JSON, each becoming 0 or empty when its key is absent; null
 * is ignored.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class HotelShort {
	public int hid = 0;
	public String name = "";
	public String shortname = "";
	
	public void fromJson(JSONObject json) {
		if(json == null){
			return;
		}
		hid = json.optInt("hid");
		name = json.optString("name");
		shortname = json.optString("shortname");
	}
	
}
