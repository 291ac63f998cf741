/*
 * Extends Post with room fields. fromJson logs the raw JSON, runs the Post parsing first and then
 * reads the room keys. roomid here hides Post.roomid, and both are filled from the same "roomid"
 * key.
 */
package com.pelmevex.zozo.model.Community;

import android.util.Log;

import org.json.JSONObject;

public class RoomFocus extends Post
{
	public long roomid;
	public String roomname = "";
	public String roomavatar = "";
	public long creategk;
	public int allread;
	public int jointype;

	@Override
	public Post fromJson(JSONObject json)
	{
		Log.d("[ZOZO]", "RoomFocus=" + json.toString());
		super.fromJson(json);
		this.roomid = json.optLong("roomid");
		this.roomname = json.optString("roomname");
		this.roomavatar = json.optString("roomavatar");
		this.creategk = json.optLong("creategk");
		this.allread = json.optInt("allread");
		this.jointype = json.optInt("jointype");
		return null;
	}

}
