/*
 * Serializable record of a nearby person's position, sex, two texts and avatar URL, read from JSON
 * by fromJson.
 */
package com.pelmevex.zozo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MapNearbyPerson implements Serializable {

	public long globalkey = 0;
	public String supplys = ""; //可提供
	public String needs = ""; //需寻找
	public double longitude = 0;
	public double latitude = 0; 
	public int sex = 0;
	public long appeartime = 0;
	public String avatar = "";
	
	public void fromJson(JSONObject jo){

		globalkey = jo.optLong("globalkey");
		// The avatar value is appended to a fixed site base and avatar folder. A missing key still
		// yields that prefix, ending at the folder.
		avatar = String.format("%s%s%s", "http://www.app-site.example/", "resource/avatar/", jo.optString("avatar")); 
		supplys = jo.optString("supplys");
		needs = jo.optString("needs");
		longitude = jo.optDouble("longitude");
		latitude = jo.optDouble("latitude");
		sex = jo.optInt("sex");
		// appeartime is read from the key "date".
		appeartime = jo.optLong("date");
	
	}
}
