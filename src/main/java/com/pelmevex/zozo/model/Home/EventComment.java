/*
 * Holds a comment on an event. The constructor starts the text fields as "", and fromJson logs the
 * JSON then copies aid, globalkey, name, avatar, content and time, with missing keys becoming 0 or
 * "".
 */
package com.pelmevex.zozo.model.Home;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class EventComment implements Serializable
{

	public int aid;
	public long globalkey;
	public long time;

	public String name;
	public String avatar;
	public String content;

	public EventComment()
	{
		name = "";
		avatar = "";
		content = "";
	}

	public void fromJson(JSONObject jsonobj)
	{
		Log.d("[ZOZO]", "EventComment json:" + jsonobj.toString());
		this.aid = jsonobj.optInt("aid");
		this.globalkey = jsonobj.optLong("globalkey");
		this.name = jsonobj.optString("name");
		this.avatar = jsonobj.optString("avatar");
		this.content = jsonobj.optString("content");
		this.time = jsonobj.optLong("time");
	}

}
