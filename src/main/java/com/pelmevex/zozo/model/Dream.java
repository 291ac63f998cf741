/*
 * Serializable record filled by fromJosn from one JSON object. Both avatar paths and the picture
 * path are expanded through WebMgr, and the "voice" value is split into a URL and a duration.
 */
package com.pelmevex.zozo.model;

import android.graphics.Bitmap;

import com.pelmevex.zozo.activity.util.DataUtil;
import com.pelmevex.zozo.manager.WebMgr;

import java.io.Serializable;

import org.json.JSONObject;

public class Dream implements Serializable{
	
	
	
	public String content = "";
	
	public int mode=0;
	public long globalkey=0;
	public int sex=0;
	public String name= "";
	public int area=0;
	public String diatance = "";
	public long latitude;
	public long longitud;
	public long time=0;
	public String avatar= "";
	public Bitmap imgPhoto;
	public String favatar= "";
	public String fname="";
	public int  mid=0;
	public int  read=0;
	public String  voiceurl= "";
	
	public int rid;
	public int  cid;
	public long  fromgk=0;
	
	public boolean  toMe=true ;
	public long  chatwith;
	public int type=0;
	
	public int status;
	public long pubgk=0;


	public int voiceduration = 0;
	
	public String picurl= "";
	public String showfourpicurl= "";
	
	
	/**
	 * jo must not be null. A key absent from it resets a number to 0 and a string to empty.
	 */
	public void fromJosn(JSONObject jo){
		
		content = jo.optString("content");
		
		mode = jo.optInt("mode");
		globalkey = jo.optLong("globalkey");
		sex = jo.optInt("sex");
		area = jo.optInt("area");
		mid = jo.optInt("mid");
		status =jo.optInt("status");
		rid = jo.optInt("rid");
		cid =  jo.optInt("cid");
		avatar = jo.optString("avatar");
		avatar = WebMgr.composeAvatarPath(avatar); 
		name = jo.optString("name");
		fname = jo.optString("fname");
		favatar = jo.optString("favatar");
		favatar =WebMgr.composeAvatarPath(favatar); 
		latitude = jo.optLong("latitude");
		longitud = jo.optLong("longitude");
		
		time = jo.optLong("time");
		pubgk =  jo.optLong("pubgk");
		chatwith =   jo.optLong("chatwith");
		
		fromgk = jo.optLong("fromgk");
		
		// showfourpicurl keeps the raw "pic" value, while picurl is replaced by
		// WebMgr.composeDreamPath applied to it.
		picurl = jo.optString("pic");
		showfourpicurl = jo.optString("pic");
		picurl = WebMgr.composeDreamPath(picurl); 
		
		// "voice" holds "url;duration"
		voiceurl = jo.optString("voice");
		if(voiceurl.contains(";")&voiceurl.length()>0)
		{
			
			
			// The limit of -1 keeps trailing empty parts, so "a.amr;" gives ["a.amr", ""], and
			// index 1 exists whenever a ";" is present.
			String[] strLPhoto = voiceurl.split(";", -1);
			
			voiceurl = strLPhoto[0];
			// For "a.amr;12" the duration becomes DataUtil.getInt("12"). An empty duration part,
			// or a value with no ";", leaves voiceduration unchanged.
			if(strLPhoto[1].length() > 0)
				voiceduration = DataUtil.getInt(strLPhoto[1]);
			
			
		}
	}
}
