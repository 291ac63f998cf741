/*
 * Serializable person record. fromJson copies twenty-nine keys into the same-named fields and
 * returns this, so new Meet().fromJson(jo) builds and fills a record in one expression.
 */
package com.pelmevex.zozo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Meet implements Serializable {

	
	public long globalkey = 0;
	
	public String avatar = "";

	public String name = "";
	
	public int sex = 0;
	
	public int ageleft;
	public int ageright;
	/**
	 * The six album strings, like area, college, hometown and job, stay null until fromJson runs,
	 * which sets each to "" when its key is missing.
	 */
	public String album1;
	public String album2;
	public String album3;
	public String album4;
	public String album5;
	public String album6;
	public String area;
	public long birth;
	public String college;
	public int education;
	public int emotion;
	public int favorite;
	public int favorited;
	public int figure;
	public String hometown;
	public String job;
	public int level;
	public int marriage;
	public int radius;
	public int skincolor;
	public String slogan="";
	public int zan;
	public int zaned;


	
	

	/**
	 * json must not be null. avatar is stored as received, with no path composition.
	 */
	public  Meet fromJson(JSONObject json){

	ageleft=json.optInt("ageleft");
	ageright=json.optInt("ageright");
	album1=json.optString("album1");
	album2=json.optString("album2");
	album3=json.optString("album3");
	album4=json.optString("album4");
	album5=json.optString("album5");
	album6=json.optString("album6");
	area=json.optString("area");
	avatar=json.optString("avatar");
	birth=json.optLong("birth");
	college=json.optString("college");
	education=json.optInt("education");
	emotion=json.optInt("emotion");
	favorite=json.optInt("favorite");
	favorited=json.optInt("favorited");
	figure=json.optInt("figure");
	globalkey=json.optLong("globalkey");
	hometown=json.optString("hometown");
	job=json.optString("job");
	level=json.optInt("level");
	marriage=json.optInt("marriage");
	name=json.optString("name");
	radius=json.optInt("radius");
	sex=json.optInt("sex");
	skincolor=json.optInt("skincolor");
	slogan=json.optString("slogan");
	zan=json.optInt("zan");
	zaned=json.optInt("zaned");
	
		
		return this;
	
	}
	
}
