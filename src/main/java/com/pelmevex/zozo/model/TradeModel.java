/*
 * Holds one trade record and fills it from JSON by key. Missing keys become 0, "" or, for money,
 * NaN through the opt getters. A null object leaves all fields unchanged.
 */
package com.pelmevex.zozo.model;

import org.json.JSONObject;

public class TradeModel {
	public int tdid ;
	public String tradeid;
	public String subject;
	public String body;
	public double money;
	public int channel;
	public int tdtype;
	public long time;
	public int status;
	
	public int tid;
	
	public void fromJson(JSONObject json) {
		if (json == null)
			return;

		tdid = json.optInt("tdid");
		
		tradeid = json.optString("tradeid");
		subject = json.optString("subject");
		body = json.optString("body");
		money = json.optDouble("money");
		channel = json.optInt("channel");
		tdtype = json.optInt("tdtype");
		time = json.optLong("time");
		status = json.optInt("status");
		tid = json.optInt("tid");
	}
}
