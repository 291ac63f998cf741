/*
 * Collects sign-up form input and turns it into request parameter maps for registration, a phone
 * check and a password-reset phone check. checkValid reports the first failing field as a code,
 * and toParams does no validation itself.
 */
package com.pelmevex.zozo.model;

import com.pelmevex.zozo.manager.SettingMgr;

import java.io.Serializable;
import java.util.HashMap;

public class Register implements Serializable{
	public int sex = 0;
	public int area = 0;	//地区id
	
	public String phone = "";
	public String passwd = "";
	public String captcha = "";
		
	public String resetPwdSession;//for change pwd.
	
	/**
	 * Besides the form fields, adds fixed zone, login type and device type values and the device
	 * id from SettingMgr.
	 */
	public HashMap<String,Object> toParams(){
		HashMap<String,Object> jo = new HashMap<String,Object>();
		jo.put("type", "regiex");
		jo.put("phone", phone);
		jo.put("password", passwd);
		jo.put("captcha", captcha);
		jo.put("zone", "86");
		jo.put("name", name);
		jo.put("referee", referee);
		jo.put("logintype", 2);
		jo.put("devtype", (byte) 2);
		jo.put("devid", SettingMgr.instance(null).uuid());
		jo.put("sex", sex);
		jo.put("area", area);
		return jo;
	}
	
	public HashMap<String,Object> toCheckPhoneParams(){
		HashMap<String,Object> jo = new HashMap<String,Object>();
		jo.put("type", "checkphone");
		jo.put("phone", phone);
		return jo;
	}
	
	public HashMap<String,Object> toResetPwdCheckPhoneParams(){
		HashMap<String,Object> jo = new HashMap<String,Object>();
		jo.put("type", 1);
		jo.put("phone", phone);
		return jo;
	}

	public String name = "";
	public String referee ="";	//推荐人globalkey或者其他;
	
	// 0: valid, 1: captcha too short, 2: bad password length, 3: empty name
	public int checkValid(){
		// Checks run in order and the first failure wins: captcha "12" returns 1 even with an
		// empty name, and a 65-character password returns 2. Each field must be non-null, since
		// length() is called on it.
		if( captcha.length()<4){
			return 1;
		}
		if(passwd .length()<6 || passwd.length()>64){
			return 2;
		}
		if(name.length()<=0){
			return 3;
		}

		return 0;
	};
}
