/*
 * Reads gid, name and shortname from JSON, each becoming 0 or empty when absent; null input
 * changes nothing.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class GoodsShort {
	public int gid = 0;
	public String name = "";
	public String shortname = "";
	
	public void fromJson(JSONObject json) {
		if(json == null){
			return;
		}
		gid = json.optInt("gid");
		name = json.optString("name");
		shortname = json.optString("shortname");
	}
	
}
