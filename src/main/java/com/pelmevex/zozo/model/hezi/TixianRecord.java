/*
 * Fills a record from JSON: tid, money, mode and status as ints, create and update as longs,
 * account and message as strings. Absent keys give 0 or empty, and null input leaves the defaults.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class TixianRecord {
	
	public int tid = 0;
	public int money = 0;
	public int mode = 0;
	public int status = 0;
	public long create = 0;
	public long update = 0;
	public String account = "";
	public String message = "";
	
	public void fromJson(JSONObject json) {
		if(json == null){
			return;
		}
		
		tid = json.optInt("tid");
		money = json.optInt("money");
		mode = json.optInt("mode");
		account = json.optString("account");
		message = json.optString("message");
		
		status = json.optInt("status");
		create = json.optLong("create");
		update = json.optLong("update");
	}
	
}
