/*
 * Fills a record from a JSON object: absent numeric keys become 0, absent strings become empty,
 * and a null object leaves the defaults.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class BuhuoMoneyRecord {

	public int rid = 0;
	public int money = 0;
	public int dir = 0;
	public long time = 0;
	public String goods = "";
	public String message = "";
	
	public void fromJson(JSONObject json) {
		if(json == null){
			return;
		}
		
		rid = json.optInt("rid");
		money = json.optInt("money");
		goods = json.optString("goods");
		message = json.optString("message");
		
		dir = json.optInt("dir");
		time = json.optLong("time");
	}
	
}
