/*
 * Holds one event sign-up record. The constructor sets the string fields to "", and fromJson logs
 * the raw object before mapping server keys to fields under other names: "signid" to ticket_code,
 * "url" to erweima, "money" to fee and "start" to tStart.
 */
package com.pelmevex.zozo.model.Home;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class EventApply implements Serializable
{

	public int aid, cid;
	public String ticket_code;
	public String fee;
	public String erweima;
	public String name;
	public String title;
	public String location;
	public long tStart;
	public double latitude;
	public double longitude;
	public int status;

	public EventApply()
	{
		ticket_code = "";
		fee = "";
		erweima = "";
		name = "";
		title = "";
		location = "";
	}

	public void fromJson(JSONObject json)
	{
		Log.d("[ZOZO]", "EventApply json:" + json.toString());
		this.cid = json.optInt("cid");
		this.aid = json.optInt("aid");
		this.name = json.optString("name");
		this.tStart = json.optLong("start");
		this.location = json.optString("location");
		this.title = json.optString("title");
		this.ticket_code = json.optString("signid");
		this.erweima = json.optString("url");
		// Missing coordinates become NaN, not 0.
		this.latitude = json.optDouble("latitude");
		this.longitude = json.optDouble("longitude");
		this.status = json.optInt("status");
		this.fee = json.optString("money");
	}

}
