/*
 * Comment record parsed from JSON. fromJson fills the owner from the same object, then passes the
 * content through markdown-to-HTML, message parsing and emoji conversion, in that order.
 */
package com.pelmevex.zozo.model;

import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.HtmlContent;
import com.pelmevex.zozo.support.EmojiMapUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Comment implements Serializable {

	public long did = 0;
	public String content = "";
	public long pid = 0;
	public long aid = 0;
	public long time;
	public User owner;

	public Comment() {
		owner = new User();
	}

	/**
	 * Copies the owner through User's constructor and takes did from the RoomDynamic. pid stays 0,
	 * so isEmpty is true until fromJson runs.
	 */
	public Comment(RoomDynamic r) {

		owner = new User(r.owner);
		did = r.did;
	}

	public boolean isEmpty() {
		// pid defaults to 0 and optLong gives 0 for a missing key, so an unfilled comment and JSON
		// without "pid" both count as empty.
		return pid == 0;
	}

	public boolean isMy() {
		return Login.instance().globalkey == owner.globalkey;
	}

	public void fromJson(JSONObject jo) {
		owner.fromTweetJson(jo);
		time = jo.optLong("time");

		did = jo.optLong("did");
		pid = jo.optLong("pid");

		content = jo.optString("content");
		aid = jo.optLong("aid");
		content = Helper.md2html(content);
		content = HtmlContent.parseMessage(content).text;
		content = EmojiMapUtil.emoji2unicode(content);

	}
}
