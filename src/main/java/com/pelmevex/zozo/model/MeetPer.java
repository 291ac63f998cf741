/*
 * Serializable record of a friend key, coordinates, a time and location text, filled by fromJson.
 */
package com.pelmevex.zozo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MeetPer implements Serializable {


	
	public long friendgk = 0;
	
	public double longitude = 0;
	
	public double latitude = 0;

	public long time =0;
	
	public String location="";
	
	public void fromJson(JSONObject json){
		
		friendgk= json.optLong("friendgk");
		// The default of 0 makes missing coordinates read as 0 instead of optDouble's NaN.
		longitude = json.optDouble("longitude", 0);
		latitude = json.optDouble("latitude", 0);
		time = json.optLong("time");
		location = json.optString("location");
		
	}
	
}
