/*
 * Serializable record of a bag id, name, avatar, money text, time, mid and global key, filled from
 * JSON by fromJson.
 */
package com.pelmevex.zozo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class RBRobInfo implements Serializable {
	
	public int bagid;              
	public String name;            
	public String avatar;          
	public String money;           
	public long time;              
	public int mid;                
	public long globalkey;
	
	/**
	 * Gives each field an empty or zero starting value, so no field is null before fromJson runs.
	 */
	public RBRobInfo()
	{
		name="";
		avatar="";
		money="";
		time=0;
		bagid=0;
		mid=0;
		globalkey=0;
	}
	
	public void fromJson(JSONObject jo){
		avatar = jo.optString("avatar");
		
		name = jo.optString("name");
	
		time = jo.optLong("time");
		
		// money is kept as the raw string.
		money = jo.optString("money");
	
		bagid = jo.optInt("bagid");
		mid = jo.optInt("mid");
		globalkey = jo.optLong("globalkey");
	}
}
