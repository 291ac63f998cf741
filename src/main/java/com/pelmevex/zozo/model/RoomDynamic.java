/*
 * Represents one room post or comment parsed from JSON. Its content is converted by Helper.md2html
 * and its comma-separated image string is split into urls. addNewComment only bumps the applynum
 * counter that serves as the comment count.
 */
package com.pelmevex.zozo.model;

import com.pelmevex.zozo.common.Helper;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

//bullet in the room
public class RoomDynamic implements Serializable {
	public int rid;//room
	public int did;//tid 的评论;

	public String content="";
	public String phone="";
	public int cid;//comment;
	public String name = "";
	public String avatar ="";
	public int comments;
	public int likenum=0;
	public int readnum;
	public boolean liked = false;
	public long globalkey;
	public long tid;
	
	
	public Long time;
	public String locahost = "";//	图片
	
	/**
	 * fromJson never fills owner.
	 */
	public User owner = new User();
	public ArrayList<String> urls = new ArrayList<String>();
	public void fromJson(JSONObject jo){
		globalkey = jo.optLong("globalkey");
		tid = jo.optLong("tid");
		pid = jo.optLong("pid");
		time = jo.optLong("time");
		comments = jo.optInt("comments");
		likenum = jo.optInt("likenum");
		readnum = jo.optInt("readnum");
		did = jo.optInt("did");
		cid = jo.optInt("cid");
		rid = jo.optInt("rid");
		name = jo.optString("name");
		liked =jo.optBoolean("liked");
		avatar = jo.optString("avatar");
		content = jo.optString("content");
		// content is replaced by its converted form, so the raw text is not kept.
		content = Helper.md2html(content);
		applynum = jo.optInt("applynum");
		
		// comma-separated list of image urls
		String url = jo.optString("urls");
		locahost = jo.optString("locahost");
		// urls is appended to and not cleared, so parsing into the same object twice repeats
		// entries. For example, "a.jpg,b.jpg" adds two items, and "a.jpg," adds one, since split
		// drops trailing empty strings.
		if(!url.isEmpty()){
			if(url.contains(",")){
				String[] urls_ = url.split(",");
				for (int i = 0; i < urls_.length; i++) {
					urls.add(urls_[i]);
				}
			}else{
				urls.add(url);
			}
		}
	}
	
	//tiebadetail 
	public int applynum; //作为评论数量，显示出来;
	public long pid;//applyid

    //update
    public void addNewComment(Comment newcomment){
    	if(newcomment == null ){
    		return;
    	}
    	
    	applynum++;
    }

}
