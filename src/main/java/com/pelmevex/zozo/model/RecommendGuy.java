/*
 * Holds one recommended user, which fromJson reads from a server JSON object. For the logged-in
 * user's own entry, the coordinates come from the current device location, not from the payload.
 */
package com.pelmevex.zozo.model;

import com.pelmevex.zozo.manager.SettingMgr;

import java.io.Serializable;

import org.json.JSONObject;

public class RecommendGuy  implements Serializable 
{
	public String avatar="";
	public String name="";
	public String job="";
	public String company="";
	public long globalkey=0;
	public double longitude=0;
	public double latitude=0;
	public short sex=0;
	public long birth = 0;
	public int jifen = 0;
	/**
	 * fromJson never sets distance or jifen.
	 */
	public double distance;
		
	public void fromJson(JSONObject json)
	{
		name = json.optString("name");	
		globalkey = json.optLong("globalkey");
		// A missing avatar key still gives the fixed base path plus the avatar directory, not an
		// empty string.
		avatar = String.format("%s%s%s","http://www.app-server.example/","resource/avatar/",json.optString("avatar"));
		job = json.optString("job");
		company = json.optString("comname");
		// optDouble gives NaN when the key is missing.
		longitude = json.optDouble("longitude");
		latitude = json.optDouble("latitude");
		sex = (short)json.optInt("sex");		
		birth = json.optLong("birth");
		
		// for the logged-in user, use the current device location
		if(globalkey == Login.instance().globalkey ){
			longitude = SettingMgr.instance(null).currentLocation.longitude;
			latitude = SettingMgr.instance(null).currentLocation.latitude;
		}
	}
}
