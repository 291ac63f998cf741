/*
 * Holds a community member's profile fields and role, with role codes 0 to 2. The constructor
 * resets name and the three end values to empty or zero.
 */
package com.pelmevex.zozo.model.Community;

import org.json.JSONObject;

public class CommuUser
{

	public long globalkey;
	public String name = "";
	public String avatar = "";
	public String company = "";
	public String job = "";
	public int role = 0;

	/**
	 * role starts at ROLE_NORMAL (0) unless changed.
	 */
	static final public int ROLE_NORMAL = 0;
	static final public int ROLE_GLY = 1;
	static final public int ROLE_QUNZHU = 2;

	public String nameCard; // 名片
	public int vstate; // 认证状态

	public long l1end;
	public long l2end;
	public long l3end;

	public CommuUser()
	{
		name = "";
		l1end = l2end = l3end = 0;
	}

	public void fromJson(JSONObject jsonobj)
	{
		jsonobj.optString("pic");
	}

}
