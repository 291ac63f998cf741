/*
 * Reads hid, gid and stock from JSON; absent keys give 0, and a null object changes nothing.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class HotelStock {

	public int hid = 0;
	public int gid = 0;
	public int stock = 0;
	
	public void fromJson(JSONObject json) {
		if(json == null){
			return;
		}
		
		hid = json.optInt("hid");
		gid = json.optInt("gid");
		stock = json.optInt("stock");
	}
	
}
