/*
 * Packs vote settings into a JSON string under single-letter keys and unpacks it. makeJsons sets
 * only jsons, and decodeTimeJsons sets only the four settings fields. On a JSON error the stack
 * trace is printed and the method returns normally; a failed parse leaves the fields as they were.
 */
package com.pelmevex.zozo.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vote {
	
	public String jsons;//json串
	
	public int isnotshowname;//是否匿名
	public int isnotmorechoice;//是否不多选
	public String time;//投票时限
	public JSONArray content;//投票内容
	
	public void makeJsons(int isnotshowname,int isnotmorechoice, String time, JSONArray content)
	{
		JSONObject json = new JSONObject();
		try {
			json.put("h", isnotshowname);
			json.put("m", isnotmorechoice);
			json.put("t", time);
			json.put("s", content);
			jsons = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void decodeTimeJsons(String str)
	{
		try {
			JSONObject json = new JSONObject(str);
			isnotshowname = json.optInt("h");
			isnotmorechoice = json.optInt("m");
			time = json.optString("t");
			content = json.optJSONArray("s");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
