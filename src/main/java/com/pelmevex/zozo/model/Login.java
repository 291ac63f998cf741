/*
 * Process-wide singleton holding the signed-in account's identifiers, password value and session
 * strings. toLoginParams picks which request map to build from whichever identifier is set. The
 * company, tweet-like and smart-match objects are created lazily, some loaded from disk, and
 * cached until doWebServerLogout clears them. updateValue refills the credentials from a saved
 * setting.
 */
package com.pelmevex.zozo.model;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.manager.SettingMgr;
import com.pelmevex.zozo.manager.XFrameMgr;
import com.pelmevex.zozo.model.Home.SmartMatchBuf;
import com.pelmevex.zozo.model.Setting.NewlyLoginSetting;
import com.pelmevex.zozo.model.Setting.TweetLikeMgr;

import java.util.HashMap;

public class Login {
	/**
	 * These match the logintype values 1 and 2 that the builder methods write, although those
	 * methods use the literals directly.
	 */
	public static final int LT_AUTO=1;
	public static final int LT_MANUAL=2;
	
	public byte deviceType = 2;
	private Company company;
	private TweetLikeMgr tweetLikeMgr;
	private SmartMatchBuf smartmatchBuf;
	
	public String jxid; 
	public String phone;
	public long globalkey;
	public String md5pwd;
	public String websession;
	public String pyqcover;
	public Object hotelObj;	

	public User curLoginUser;

	/**
	 * Created eagerly when the class loads; every caller shares this one instance.
	 */
	private static Login inst = new Login();
	public static Login instance() {
		return inst;
	}
	
	
	public HashMap<String, Object> toByPhoneParams(boolean auto) {
    	Context context = ZozoApp.getInstance().getApplicationContext();

    	String phoneid = android.os.Build.BRAND; 	//手机品牌	
    	String phonemodel = android.os.Build.MODEL; 		
    	int logintype;
    	if( auto )
    		logintype =1 ; //自动
    	else
    		logintype =2 ;
		
    	HashMap<String, Object>params = new HashMap<String, Object>();
		params.put("type", "loginbyphone");
		params.put("phone", phone);										
		params.put("logintype", logintype);			
		params.put("devtype", 2);
		params.put("devid",SettingMgr.instance(null).uuid());  //设备id
		
		params.put("softver", Helper.getVersionString(context));
		params.put("password", md5pwd);	
		params.put("phonename", phonemodel);
		// phoneid carries the same SettingMgr uuid as devid.
		params.put("phoneid", SettingMgr.instance(null).uuid());  //唯一标示
		
		
		// A copy without "password" is what gets logged; the returned map still holds the
		// password.
		HashMap<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("password");
		Log.d("[ZOZO]", "params"+logParams.toString());
		return params;
	}
    /**
     * Unlike the phone variant, this map carries no phone name or phone id.
     */
    public HashMap<String, Object> toByGKParams(boolean auto) {
    	
    	int logintype;
    	if( auto )
    		logintype =1 ; 
    	else
    		logintype =2 ; 
    	
		HashMap<String, Object>params = new HashMap<String, Object>();
		params.put("type", "loginbyglobalkey");
		params.put("globalkey", globalkey);
		params.put("logintype", logintype);
		params.put("devtype", 2);
		params.put("devid",SettingMgr.instance(null).uuid());  //设备id

		params.put("softver", Helper.getVersionString(ZozoApp.getInstance().getApplicationContext()));
		params.put("password", md5pwd);	
		
		
		return params;
	}
   public HashMap<String, Object> toByJXIDParams( boolean auto) {

	    	String phoneid = android.os.Build.BRAND; 	//手机品牌	
	    	String phonemodel = android.os.Build.MODEL; 		
	    	int logintype;
	    	if( auto )
	    		logintype =1 ; //自动
	    	else
	    		logintype =2 ;
	    	
			HashMap<String, Object>params = new HashMap<String, Object>();
			
			params.put("type", "loginbyjxid");
			params.put("jxid", jxid);
			params.put("logintype", logintype);
			params.put("devtype",2);
			params.put("devid",SettingMgr.instance(null).uuid());  //设备id

			params.put("softver",Helper.getVersionString(ZozoApp.getInstance().getApplicationContext()));
			params.put("password",md5pwd);	
			
			
			return params;
		}
	/**
	 * The order of preference is globalkey, then phone, then jxid. With globalkey 0, phone "" and
	 * jxid "abc", the jxid map is built. With none set it returns null, which callers must handle.
	 */
	public  HashMap<String, Object> toLoginParams(boolean auto) {  
		HashMap<String, Object> p;
		if (globalkey > 0)
			p = toByGKParams(auto);
		else if (phone != null && phone.length()>0)
			p = toByPhoneParams(auto);
		else if (jxid != null && jxid.length()>0)
			p = toByJXIDParams(auto);
		else
			return null;
		
		return p;
	}

	/**
	 * The first call after start, or after doWebServerLogout, creates a Company and loads it from
	 * disk; later calls return the cached one.
	 */
	public Company getCompany() {
		if (company == null) {
			company = new Company();
			company.loadFromDisk();
		}
		return company;
	}
	public void setCompany(Company company) {
		this.company = company;
	}
	public TweetLikeMgr tweetLikeMgr() {
		if( tweetLikeMgr == null ) {
			tweetLikeMgr = new TweetLikeMgr();
		}
		return tweetLikeMgr;
	}
	/**
	 * The buffer and its filter are loaded from disk only at the moment the cached instance is
	 * created.
	 */
	public SmartMatchBuf smartmatchBuf() {
		if( smartmatchBuf == null ) {
			smartmatchBuf = new SmartMatchBuf();
			smartmatchBuf.loadFromDisk();
			smartmatchBuf.loadFilterFromDisk();
		}

		return smartmatchBuf;
	}
	/**
	 * ns.password is stored in md5pwd as it is.
	 */
	public void updateValue(NewlyLoginSetting ns) {
		globalkey = ns.globalkey;
		phone = ns.phone;
		md5pwd = ns.password;
		jxid = ns.jxid;
		websession = ns.websession;
		pyqcover = ns.pyqcover;
		
	}
	
	
	/**
	 * Sends the current globalkey, so it must run before doWebServerLogout sets that key to 0.
	 */
	public void doXServerLogout() {
		XFrameMgr.instance(null).doLogout(globalkey);
	}
	/**
	 * Drops the cached objects and the user but keeps phone, jxid, md5pwd and websession. A later
	 * toLoginParams therefore falls back to a phone or jxid login if either is set.
	 */
	public void doWebServerLogout() {
		globalkey = 0;
		curLoginUser = null;
		company = null;
		tweetLikeMgr = null;
		smartmatchBuf = null;
	}


}
