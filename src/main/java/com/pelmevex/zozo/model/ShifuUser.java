/*
 * Holds a service provider's profile and review counts. fromJson maps them from keys whose names
 * differ from the fields, such as haoping, zhongping and chaping for the good, middle and bad
 * counts, and completenum and cancelnum for the order totals.
 */
package com.pelmevex.zozo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ShifuUser implements Serializable{
	public int commentmid;	// /**	 接口文档差 中评	*/
	public int commentbad;	// /**	 接口文档中差 差评	*/
	public int commentgood;	// /**	 接口文档中好 好评	*/
	public int level;		// /**	 是否认证大神，0：否，1：是	*/
	public long globalkey;	// /**	 我的转换的globalkey	*/
	public String name;		// /**	教粉全名	*/
	public String sfname;	//师傅名字显示用;
	public String avatar;	// /**	家粉头像圖片，相對地址	*/
	public int jifen;		// /**	我的积分	type: int	*/
	public int totalorders;//完成的订单
	public int removeorders;
	
	public void fromJson(JSONObject obj){
		if(obj == null){
			return;
		}
		globalkey = obj.optLong("globalkey");
		name = obj.optString("name");
		sfname = obj.optString("sfname");
		avatar = obj.optString("avatar");
		commentgood = obj.optInt("haoping");
		commentmid = obj.optInt("zhongping");
		commentbad = obj.optInt("chaping");
		level = obj.optInt("level");
		jifen = obj.optInt("jifen");
		totalorders = obj.optInt("completenum");
		removeorders = obj.optInt("cancelnum");
	}
	
	// prefers sfname, falls back to name
	public String getSFName(){
		// Example: sfname "" with name "A" returns "A". Before fromJson runs, both are null, so
		// null is returned.
		if(sfname !=null && sfname.length() >0){
			return sfname;
		}
		return name;
	}
	

}
