package com.pelmevex.zozo.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Redbag implements Serializable{

	public int bagid;	/**	红包id	type: int	*/
	public String blessing;	/**	祝福语	type: string	*/
	public long endtime;	/**	过期时间	type: int64	*/
	public String extext;	/**	口令	type: string	*/
	public String extext2;	/**	口令操作	type: string	*/
	public long globalkey;	/**	用户的globalkey	type: int64	*/
	public int maxpeople;	/**	最大领取人数	type: int	*/
	public int mode;
	public String money;	/**	总金额	type: float	*/
	public String moneyleft;	/**	剩余金额	type: float	*/
	public int moneytype;	/**	类型	type: int	*/
	public int oid;	/**	企业id	type: int	*/
	public int peopleleft;	/**	剩余份数	type: int	*/
	public long pubtime;	/**	发布时间	type: int64	*/
	public int status;	/**	状态	type: int	*/
	public int togk;	/**	红包对象globalkey, -1表示是公司红包	type: int64	*/
	public int unfrozenstatus;	/**	解冻状态	type: int	*/
	public int type;	/**	类型2: 导师红包4: 吃货
	
	type: int	*/
	
	public String pwd_J;	/**	家加密后密码	type: string	*/
	//	JSON解析
	public void fromJson(JSONObject json){
		this.bagid = json.optInt("bagid");
		this.blessing = json.optString("blessing");
		this.endtime = json.optLong("endtime");
		this.extext = json.optString("extext");
		this.extext2 = json.optString("extext2");
		this.globalkey = json.optLong("globalkey");
		this.maxpeople = json.optInt("maxpeople");
		this.mode = json.optInt("mode", this.mode);
		// Amounts are kept as the server's text, not parsed into numbers, so no float rounding
		// happens here.
		this.money = json.optString("money");
		this.moneyleft = json.optString("moneyleft");
		this.moneytype = json.optInt("moneytype");
		this.oid = json.optInt("oid");
		this.peopleleft = json.optInt("peopleleft");
		this.pubtime = json.optLong("pubtime");
		this.status = json.optInt("status");
		// optInt reads togk as an int, so a value of -1 passes through unchanged.
		this.togk = json.optInt("togk");
		this.unfrozenstatus = json.optInt("unfrozenstatus");
		this.type = json.optInt("type");
	}
}
