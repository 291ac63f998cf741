/*
 * Serializable record of an address, city id, coordinates, price, score and star text, filled by
 * fromJson.
 */
package com.pelmevex.zozo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Hotel implements Serializable {


	public String address = "";

	public long cityid =0;

	public int hashezi  =0;
	
	public long hid =0;
	
	public String image="";
	
	public double juli =0;
	
	public double lat =0;
	
	public double lon =0;
	
	public String name="";
	
	public int price =0;
	

	
	public double score =0;
	
	public String star="";
	
	public String stardesc="";

	
	/**
	 * json must not be null. Missing int and long keys give 0 and missing strings give empty, but
	 * a missing juli, lat, lon or score becomes NaN through optDouble.
	 */
	public void fromJson(JSONObject json) {

		address = json.optString("address");
		cityid = json.optLong("cityid");
		hashezi= json.optInt("hashezi");
		hid = json.optLong("hid");
		
		image = json.optString("image");
		juli = json.optDouble("juli");
		lat = json.optDouble("lat");
		lon = json.optDouble("lon");
		name = json.optString("name");
		
		
		price = json.optInt("price");
		score = json.optDouble("score");
		star = json.optString("star");
		stardesc = json.optString("stardesc");
		

		
	}

}
