/*
 * Same pattern as Vote with two keys: makeJsons stores the title under "t" and the picture array
 * under "p" in jsons, and decodeTimeJsons reads them back into content and piclist. A parse error
 * is printed and leaves both fields unchanged.
 */
package com.pelmevex.zozo.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 实验投票 */
public class Vote2{
	public  String content="";
	public String jsons="";
	public JSONArray piclist =null;
	
	public void makeJsons(JSONArray piclist1, String title)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("p", piclist1);
			json.put("t", title);
			jsons = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	public void decodeTimeJsons(String str)
	{
		try {
			JSONObject json = new JSONObject(str);
			content = json.optString("t");
			piclist = json.optJSONArray("p");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
