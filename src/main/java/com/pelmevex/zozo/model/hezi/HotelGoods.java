/*
 * Reads lid, hid, gid and bpl from JSON; bpl falls back to an explicit 0.0 when absent or
 * non-numeric, and null input is ignored.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class HotelGoods {
	
	public int lid = 0;
	public int hid = 0;
	public int gid = 0;
	public double bpl = 0;
	
	public void fromJson(JSONObject json){
		if(json == null){
			return;
		}
		
		lid = json.optInt("lid");
		hid = json.optInt("hid");
		gid = json.optInt("gid");
		bpl = json.optDouble("bpl",0.0d);
	}

}
