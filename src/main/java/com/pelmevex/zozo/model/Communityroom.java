/*
 * Serializable room record. FromJson copies fourteen fields from JSON and returns early, changing
 * nothing, when the object is null.
 */
package com.pelmevex.zozo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Communityroom implements Serializable {

	
	public String name = "";
	
	public String present = "";

	public String avatar = "";
	public int type =0;
	public int city =0;
	
	public int count=0;
	
	public int mode=0;
	
	public int gid=0;
	
	public long roomid=0;
	
	/**
	 * This default of 3, and the 9 for allread, last only until FromJson runs, because optInt
	 * returns 0 for a missing key.
	 */
	public int rid=3;
	
	public long creategk=0;
	
	public int arid=0;
	
	public int jointype=0;
	
	public int allread=9;
	
	public void FromJson(JSONObject json){
		
		if(json==null)
			return;
		
		// name comes from the key "roomnam" and present from "descr".
		name = json.optString("roomnam");
		present = json.optString("descr");
		avatar = json.optString("avatar");
		type = json.optInt("type");
		city = json.optInt("city");
		count = json.optInt("count");
		mode = json.optInt("mode");
		gid = json.optInt("gid");
		roomid = json.optLong("roomid");
		rid = json.optInt("rid");
		creategk = json.optLong("creategk");
		arid = json.optInt("arid");
		jointype = json.optInt("jointype");
		allread = json.optInt("allread");
		
	}

}
