/*
 * Comment record without pid. fromJson fills the owner from the same object, then runs message
 * parsing, emoji conversion and markdown-to-HTML on the content, in that order.
 */
package com.pelmevex.zozo.model;

import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.HtmlContent;
import com.pelmevex.zozo.model.Community.Post;
import com.pelmevex.zozo.support.EmojiMapUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class Comment2 implements Serializable {

	public long did = 0;
	public String content = "";
	public long aid = 0;
	public long time;
	public User owner = new User();

	public Comment2() {
	}

	/**
	 * Copies only did from the post; owner stays the default new User until fromJson runs.
	 */
	public Comment2(Post ai) {

		did = ai.did;
	}


	public boolean isMy() {
		return Login.instance().globalkey == owner.globalkey;
	}

	/**
	 * jo must not be null. The owner is filled from this same object before the other keys are
	 * read.
	 */
	public void fromJson(JSONObject jo) {
		owner.fromTweetJson(jo);
		time = jo.optLong("time");

		did = jo.optLong("did");

		content = jo.optString("content");
		aid = jo.optLong("aid");
		content = HtmlContent.parseMessage(content).text;
		content = EmojiMapUtil.emoji2unicode(content);
		content = Helper.md2html(content);
	}
}
