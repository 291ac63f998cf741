/*
 * Holds one event for the home feed. The constructor sets every string field to "", and fromJson
 * copies server keys into fields, several under other names: "present" to sign, "pics" to cover,
 * "money" to fee, "location" to addr, "alynum" to reply, "gz" to follow and "count" to totalnum.
 * getDispName and getDispAvatar prefer the sponsor's name and logo when present and fall back to
 * the poster's name and avatar.
 */
package com.pelmevex.zozo.model.Home;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeEvent implements Serializable
{

	public int aid, cid;

	public String name;
	public String avatar;
	public String sign;
	public String title;
	public String content;
	public String addr;
	public String fee;
	public String cover;
	public String detail;

	public String sponsor;
	public String logourl;

	public int tpub;
	public long tstart, tend;
	public int city, status;
	public double latitude;
	public double longitude;

	public long globalkey;
	public long roomid;
	public int reply;
	public long type;
	public int applynum;

	public int views;
	public int readnum;

	public int totalnum;
	public int follow;
	public int maxpersons;
	public int num;

	public HomeEvent()
	{
		name = "";
		avatar = "";
		sign = "";
		title = "";
		content = "";
		addr = "";
		fee = "";
		cover = "";
		detail = "";
		sponsor = "";
		logourl = "";
	}

	public void fromJson(JSONObject jsonobj)
	{
		aid = jsonobj.optInt("aid");
		globalkey = jsonobj.optLong("globalkey");
		name = jsonobj.optString("name");
		avatar = jsonobj.optString("avatar");
		sign = jsonobj.optString("present");
		title = jsonobj.optString("title");
		content = jsonobj.optString("content");
		cover = jsonobj.optString("pics");
		fee = jsonobj.optString("money");
		sponsor = jsonobj.optString("sponsor");
		logourl = jsonobj.optString("logourl");
		// The three times are read with optInt, so they must fit in 32 bits; tstart and tend are
		// then widened to long.
		tpub = jsonobj.optInt("time");
		tstart = jsonobj.optInt("start");
		tend = jsonobj.optInt("end");
		city = jsonobj.optInt("city");
		addr = jsonobj.optString("location");
		latitude = jsonobj.optDouble("latitude");
		longitude = jsonobj.optDouble("longitude");
		roomid = jsonobj.optLong("roomid");
		status = jsonobj.optInt("status");
		reply = jsonobj.optInt("alynum");
		cid = jsonobj.optInt("cid");
		// views and readnum both come from "readnum", and applynum and num both come from "num",
		// so each pair holds the same value after parsing.
		views = jsonobj.optInt("readnum");
		applynum = jsonobj.optInt("num");
		totalnum = jsonobj.optInt("count");
		num = jsonobj.optInt("num");
		readnum = jsonobj.optInt("readnum");
		follow = jsonobj.optInt("gz");
	}

	public String getDispName()
	{
		// An empty or null sponsor falls back to name; e.g. sponsor "" returns name.
		if (sponsor != null && sponsor.length() > 0)
			return sponsor;
		return name;
	}

	public String getDispAvatar()
	{
		// Same fallback rule: an empty or null logourl returns avatar.
		if (logourl != null && logourl.length() > 0)
			return logourl;
		return avatar;
	}

}
