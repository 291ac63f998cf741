/*
 * Models a feed post and its comments, each parsed from server JSON. Both fromJson methods fill
 * the author through User.fromTweetJson. They then pass the message through Helper.md2html,
 * HtmlContent.parseMessage and EmojiMapUtil.emoji2unicode, in that order. The post also turns
 * newlines into <br /> and keeps the URIs found by the parse. Its liked state comes from the
 * logged-in user's like manager, and addNewComment and deleteComment adjust its comment count
 * locally.
 */
package com.pelmevex.zozo.model;

import com.pelmevex.zozo.common.Global;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.HtmlContent;
import com.pelmevex.zozo.support.EmojiMapUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class Tweet {
	public static class TweetObject implements Serializable{
		public String content = "";
		public long created_at;
		public int views;
		public int comments;
		public int likes; // 点赞数
		public boolean liked; // 是否点赞
		public User owner = new User();
		public long tid; // 说说id
		public long pid;
		public ArrayList<String> uris = new ArrayList<String>();
		
		public void fromJson(JSONObject json) {
			// User的基本字段
			owner.fromTweetJson(json);


			long l = json.optLong("dateline");
			created_at = l;
			views = json.optInt("views",0);
			comments = json.optInt("content",0);
			likes = json.optInt("likes",0);
			tid = json.optLong("tid");
			pid = json.optLong("pid");
			content = json.optString("message");
			// Must run after tid is read, because the lookup is keyed by it.
			liked = Login.instance().tweetLikeMgr().queryIsLiked(tid);

			content = Helper.md2html(content);
			Global.MessageParse mp = HtmlContent.parseMessage(content);
			content = mp.text;
			content = EmojiMapUtil.emoji2unicode(content); // 表情解析(::)
			content = content.replace("\n", "<br />");
			
			// URIs are appended rather than replaced, so parsing twice into one object accumulates
			// them.
			if (mp.uris != null && mp.uris.size() > 0)
				uris.addAll(mp.uris);
		}
		
		public void addNewComment(Comment newComment) {
			if (newComment == null)
				return;
			
			comments++;			
		}
		
		public void deleteComment(Comment comment) {
			if (comment == null)
				return;
			
			comments--;	
			
			// Clamping keeps extra deletes from driving the count below zero.
			if (comments < 0)
				comments = 0;
		}
	}
	
	public static class Comment implements Serializable {
		public String content = "";
		public long created_at;
		public User owner;
	    public long pid;
	    public long tid;
	    public Comment() {
	    	owner = new User();
	    	pid = 0;//令isEmpty() 为true
	    	tid = 0;
	    }
	    /**
	     * Builds an empty reply to a post: it copies the post's author and tid, and pid stays 0,
	     * so isEmpty() is true.
	     */
	    public Comment(TweetObject owner) {
	    	pid = 0;//令isEmpty() 为true
	    	this.owner = new User(owner.owner);
	    	this.tid = owner.tid;
	    }
	    public boolean isEmpty()
	    {
	    	return (pid == 0)?true:false;
	    }
	    public boolean isMy()
	    {
	    	// Compares only globalkeys, so a comment whose owner has key 0 matches a session whose
	    	// key is also 0.
	    	return (Login.instance().globalkey == owner.globalkey)?true:false;
	    }
	    
	    public void fromJson(JSONObject json) {
			// User的基本字段
			owner.fromTweetJson(json);
			
			created_at = json.optLong("dateline");
			tid = json.optLong("tid");
			pid = json.optLong("pid");
			content = json.optString("message");
			content = Helper.md2html(content);
			Global.MessageParse mp = HtmlContent.parseMessage(content);
			content = mp.text;
			content = EmojiMapUtil.emoji2unicode(content); // 表情解析(::)			
		}
	}
}
