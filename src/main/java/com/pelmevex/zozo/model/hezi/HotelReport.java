/*
 * Reads one report row from JSON: missing numbers become 0 and a missing money becomes an empty
 * string, while null input is ignored.
 */
package com.pelmevex.zozo.model.hezi;

import org.json.JSONObject;

public class HotelReport {
	
	/**
	 * Values for the type field; an absent type reads as 0, which is RDT_DAY.
	 */
	public static final int RDT_DAY =0;
	public static final int RDT_MONTH =1;
	public static final int RDT_YEAR =2;
	
	public int hid = 0;
	public int gid = 0;
	public int sum = 0;
	public int type = 0;	//day:0, month:1, year:2
	public int day = 0;
	public String money = "";
	
	public void fromJson(JSONObject json) {
		if(json == null){
			return;
		}
		hid = json.optInt("hid");
		gid = json.optInt("gid");
		sum = json.optInt("sum");
		type = json.optInt("type");
		day = json.optInt("day");
		money = json.optString("money");
	}
	
}
