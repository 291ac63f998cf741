/*
 * Holds one person from the nearby list. fromJson keeps the raw avatar file name in avatar2 and
 * the prefixed server path in avatar. It maps "sign" to tag, "comname" to company and "date" to
 * appeartime. When the entry's globalkey equals the logged-in user's, the server coordinates are
 * replaced with the device's current location from SettingMgr.
 */
package com.pelmevex.zozo.model.Home;

import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.model.Login;

import org.json.JSONObject;

public class NearbyPerson
{

	public String avatar;
	public String avatar2;
	public String name;
	public String job;
	public String company;
	public String area;
	public String tag;
	public long globalkey;
	public double longitude;
	public double latitude;
	public long appeartime;
	public int canaddfriend;
	public short sex;
	public long birth;
	public long l1end, l2end, l3end;

	public int hidenearby;
	public double distance;

	public NearbyPerson()
	{
		avatar = "";
		avatar2 = "";
		name = "";
		job = "";
		company = "";
		area = "";
		tag = "";
		globalkey = 0;
		longitude = 0.0;
		latitude = 0.0;
		appeartime = 0; // 出现时间
		canaddfriend = 0; // 是否可以加好友
		sex = 0; // 性别
		birth = 0; // 生日
		l1end = l2end = l3end = 0;
		distance = 0;
		hidenearby = 0;
	}

	public void fromJson(JSONObject jsonobj)
	{
		this.name = jsonobj.optString("name");
		this.tag = jsonobj.optString("sign");
		this.globalkey = jsonobj.optLong("globalkey");
		// The assignment inside the format call stores the raw name first. A missing avatar gives
		// avatar2 "" and avatar the bare folder path.
		this.avatar = String.format("%s%s%s", "http://www.appserver.example/","resource/avatar/", (this.avatar2 = jsonobj.optString("avatar")));
		this.job = jsonobj.optString("job");
		this.company = jsonobj.optString("comname");
		this.distance = jsonobj.optDouble("distance");
		this.longitude = jsonobj.optDouble("longitude");
		this.latitude = jsonobj.optDouble("latitude");
		// The int value is narrowed to short by the cast.
		this.sex = (short) jsonobj.optInt("sex");
		this.hidenearby = jsonobj.optInt("hidenearby");
		this.canaddfriend = jsonobj.optInt("canaddfriend");
		this.appeartime = jsonobj.optLong("date");
		this.birth = jsonobj.optLong("birth");

		this.l1end = jsonobj.optLong("l1end");
		this.l2end = jsonobj.optLong("l2end");
		this.l3end = jsonobj.optLong("l3end");

		// for the logged-in user use the current device location
		if (this.globalkey == Login.instance().globalkey)
		{
			// Only the coordinates are replaced; distance still holds the server's value.
			this.longitude = SettingMgr.instance(null).currentLocation.longitude;
			this.latitude = SettingMgr.instance(null).currentLocation.latitude;
		}

	}

}
