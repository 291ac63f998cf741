/*
 * Reads hid, type, time and two text fields from JSON; money is kept as a string, so its text
 * arrives unparsed, and null input changes nothing.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class HotelMoney {
	
	public int hid = 0;
	public int type = 0;
	public long time = 0;
	public String money = "";
	public String goods = "";
	
	public void fromJson(JSONObject json) {
		if(json == null){
			return;
		}
		hid = json.optInt("hid");
		type = json.optInt("type");
		time = json.optLong("time");
		money = json.optString("money");
		goods = json.optString("goods");
	}
	
}
