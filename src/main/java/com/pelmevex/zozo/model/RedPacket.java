/*
 * Maps a red-packet JSON object from the server into flat public fields. Code-like values such as
 * status, mode and way stay strings, while ids and timestamps are read as longs. fromJson
 * overwrites every field on each call and does nothing for a null object.
 */
package com.pelmevex.zozo.model;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class RedPacket  implements Serializable 
{
	public String name = ""; // 红包主人的名字 
	public String logourl = ""; // 红包主人头像的url，拼成http
	public String blessing = ""; // 祝福语
	public String roomid = ""; // 抢髓要用到的参数
	public String busweb = ""; // 抢髓要用到的参数
	public String present = ""; // 礼品列表（约钱时有值才有礼品显示，这个字段来自红包详情接口）
	public String roomname = ""; // 红包领取页面要显示的name
	public String globalkey = ""; // 红包主人的globalkey
	public String allread = ""; // 0表示已打开所有该红包类型中改用户的所有红包获取记录
	public String status = ""; // 1表示已领取完， 2表示过期
	public String money = ""; // 拆红包时要显示钱的红包金额
	/**
	 * rstatus, modevalue and mode are copied as raw strings with no range check.
	 */
	public String rstatus = "";
	public String modevalue = "";
	public String mode = "";	// 1:老板红包，2:刷卡红包,3:科技红包, 4:吃货红包，5，帮帮红包，6，平安红包
	public String way = ""; // 1/2（普通/拼手气）
	public String count = ""; // 专用红包要填写的邀请码，普通红包则是红包总个数
	public String qmoney = ""; // 抢到的钱
	public String imgurl = ""; // 图片url
	public String qname = ""; // 抢髓人的名字
	public String qavatar = ""; //抢髓人的头像
	public long	aid;//排序字段
    public String gettime = "";//时间
    public long endtime;//过度时间用"领取"此字段时，可以直接做判空处理
    public long createtime; //"领取"此字段时，可以直接做判空处理
    public long rid;	// 记录id

  //"领取"此字段时，可以直接做判空处理。抢表示该值为0,领表示该值大于0。
	public long qglobalkey;
	
	public void fromJson(JSONObject json)
	{
		if(json == null) {
			return;
		}
		// Logs the full payload at debug level before any field is read.
		Log.d("[ZOZO]","RedPacket fromJson:" + json.toString());
		
		// optString gives an empty string for a missing key, so absent text fields become empty,
		// not null.
		name = json.optString("name");	
		logourl = json.optString("logourl");
		blessing = json.optString("blessing");
		roomid = json.optString("roomid");
		busweb = json.optString("busweb");
		present = json.optString("present");
		roomname = json.optString("roomname");
		globalkey = json.optString("globalkey");
		allread = json.optString("allread");
		status = json.optString("status");
		money = json.optString("money");
		rstatus = json.optString("rstatus");
		modevalue = json.optString("modevalue");
		mode = json.optString("mode");
		way = json.optString("way");
		count = json.optString("count");
		qmoney = json.optString("qmoney");
		imgurl = json.optString("imgurl");
		// Numeric keys use optLong, so a missing or non-numeric value becomes 0, which is the
		// value the zero checks on endtime, createtime and qglobalkey see.
		aid = json.optLong("aid");
		gettime = json.optString("gettime");
		endtime = json.optLong("endtime");
		qglobalkey = json.optLong("qglobalkey");
		createtime = json.optLong("createtime");
		rid = json.optLong("rid");
		qname = json.optString("qname");
		qavatar = json.optString("qavatar");

	}
}
