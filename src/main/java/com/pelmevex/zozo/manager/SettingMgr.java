/*
 * Keeps the app-wide settings and the session state of the signed-in account, and stores them as
 * ".set" files under the app's cache config path. commonInit reads app.set and savegk.set. If the
 * saved globalkey is positive it restores the cached user from userinfo_<gk>.set; otherwise it
 * writes defaults. onRegisterSuccess and onLoginSuccess copy the server response into newlyLogin
 * and appSetting, save both, hand newlyLogin to Login, set the current user and give XFrameMgr the
 * returned host. Per-account settings are loaded lazily from files named after loginGK and dropped
 * in onLogoutFini. appSetting and newlyLogin are only created by commonInit, so it must run before
 * any method that uses them.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.pelmevex.zozo.WebConst;
import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.MainActivity;
import com.pelmevex.zozo.db.entity.TChatRoom;
import com.pelmevex.zozo.interf.DBMgrCompletion;
import com.pelmevex.zozo.interf.QueryLocationListener;
import com.pelmevex.zozo.model.Home.HomeBufData;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Register;
import com.pelmevex.zozo.model.Setting.AppSetting;
import com.pelmevex.zozo.model.Setting.BaseSetting;
import com.pelmevex.zozo.model.Setting.EventChnlSetting;
import com.pelmevex.zozo.model.Setting.HYTJSetting;
import com.pelmevex.zozo.model.Setting.MsgIDSetting;
import com.pelmevex.zozo.model.Setting.NewlyLoginSetting;
import com.pelmevex.zozo.model.Setting.WorkGridSetting;
import com.pelmevex.zozo.model.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingMgr extends BaseManager implements QueryLocationListener {

	public static final int UPDATEHOMEDATATIMEINTERVAL = 60;

	public static final int UPDATEHOMEDATAMETERS = 8000;

	public static final int UPDATELOCATIONCALLTIMEINTERVAL = 60;

	public static final int UPDATELOCATIONMETERS = 500;

	public static final int UPDATELOCATIONTIMEINTERVAL = 60;
	/**
	 * volatile so that the double-checked creation in instance never hands out a half-built
	 * object.
	 */
	private static volatile SettingMgr inst = null;

	public AppSetting appSetting;
	public int captchaSMSTimes;
	public String curCity;
	public String curProv;
	public LatLng currentLocation;
	private EventChnlSetting eventChnlSetting;
	private HomeBufData homeBufData;
	public HYTJSetting hytjSetting;
	private boolean bIsHomeFetching;
	public LatLng lastHomeFetchLocation;
	public LatLng lastUploadLocation;
	public long loginGK;
	public int nRoleEX;
	public NewlyLoginSetting newlyLogin;
	//对应的roomid
	public ArrayList<Long> roomList;
	private long tlastCallUpdateLocation;
	private long tlastHomeFetch;
	private long tlastUpdateLocation;
	private String uuid;
	private WorkGridSetting workgridSetting;
	public String pyqcover = "";
	public String industry = "";
	public int status = 0;
	/**
	 * Creates the singleton with the first caller's context. A later context is used only if the
	 * stored ctx is null, so passing a different context afterwards has no effect.
	 */
	public static SettingMgr instance(Context context) {
		if (inst == null) {
			synchronized (SettingMgr.class) {
				if (inst == null) {
					inst = new SettingMgr(context);
				}
			}
		}
		if (inst.ctx == null) {
			inst.ctx = context;
		}
		return inst;
	}

	/**
	 * onInit here only resets scalar and location state; appSetting and newlyLogin stay null until
	 * commonInit.
	 */
	public SettingMgr(Context context) {
		super(context);
		onInit();
		Log.d("[ZOZO]", "SettingMgr#creating SettingMgr");
		return;
	}

	public void webUpdateHomeData(DBMgrCompletion completion) {

	}
	@Override
	public void onInit() {
		captchaSMSTimes = 0;
		loginGK = 0;
		uuid = null;

		tlastUpdateLocation = 0;
		tlastCallUpdateLocation = 0;
		tlastHomeFetch = 0;
		bIsHomeFetching = false;
		// Locations start at (0,0) instead of null, so readers can use them before any position is
		// set.
		lastUploadLocation = new LatLng(0, 0);
		currentLocation = new LatLng(0, 0);
		lastHomeFetchLocation = new LatLng(0, 0);
		curProv = "";
		curCity = "";
		nRoleEX = 0;

		return;
	}


	@Override
	public void onFini() {

	}

	public void commonInit() {
		appSetting = new AppSetting();
		newlyLogin = new NewlyLoginSetting();

		appSetting.loadFromFile(ZozoApp.getInstance().getCacheConfigPath()
				+ "app.set");
		newlyLogin.loadFromFile(ZozoApp.getInstance().getCacheConfigPath()
				+ "savegk.set");

		// A positive saved globalkey marks a saved session, which isAutoLogin reports. A missing
		// key leaves 0.
		loginGK = newlyLogin.globalkey;

		boolean defaults = true;
		if (loginGK > 0) {
			// For example, loginGK 42 gives "userinfo_42.set".
			String filename = String.format("userinfo_%d.set", loginGK);
			String str = BaseSetting.commonSettingRead(ZozoApp.getInstance()
					.getCacheConfigPath() + filename);

			if ((str != null) && (str.length() > 0)) {

				User user = new User();

				try {
					JSONObject jUser = new JSONObject(str);

					user.basicFromJson(jUser);

					Login.instance().curLoginUser = user;

					// defaults is cleared only after the cached user parses. A missing or empty
					// file, or bad JSON, leaves it true, and settingDefaults then rewrites app.set
					// and savegk.set.
					defaults = false;

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		if (defaults)
			settingDefaults();

		// Login receives newlyLogin on both paths, whether defaults were written or not.
		Login.instance().updateValue(newlyLogin);
	}

	@Override
	public void onLoginInit() {
		return;
	}

	@Override
	public void onLogoutFini() {
		// Runs before loginGK is zeroed, so the outgoing key is saved as avatargk. Zeroing first
		// would save 0.
		loginDefaults(Login.instance().phone, loginGK);

		loginGK = 0;
		// Clearing the cached per-account settings makes the lazy getters reload from files named
		// for the next loginGK.
		hytjSetting = null;
		workgridSetting = null;
		eventChnlSetting = null;

		Login.instance().updateValue(newlyLogin);

	}

	/**
	 * initDefault resets the saved login; only phone and avatargk are put back before the write to
	 * savegk.set.
	 */
	public void loginDefaults(String phone, long avatargk) {
		newlyLogin.initDefault();
		newlyLogin.phone = phone;
		newlyLogin.avatargk = avatargk;
		newlyLogin.saveToFile(ZozoApp.getInstance().getCacheConfigPath()
				+ "savegk.set");
	}

	/**
	 * With doSave false the defaults live only in memory, and app.set keeps its old content.
	 */
	public void appDefaults(boolean doSave) {
		appSetting.initDefault();
		if (doSave)
			appSetting.saveToFile(ZozoApp.getInstance().getCacheConfigPath()
					+ "app.set");
	}

	public void settingDefaults() {
		appDefaults(true);
		// Keeps the current phone and avatargk when newlyLogin exists; otherwise starts from an
		// empty phone and key 0.
		if (newlyLogin != null)
			loginDefaults(newlyLogin.phone, newlyLogin.avatargk);
		else
			loginDefaults("", 0);
	}

	public void onRegisterSuccess(JSONObject jObject, Register registerInfo) {
		WebMgr.instance().webState = WebConst.WLS_LOGINED;

		// optLong gives 0 when "globalkey" is missing, which leaves isAutoLogin false. The
		// optString calls give "" for missing keys.
		long globalkey = jObject.optLong("globalkey");
		String jxid = jObject.optString("jxid");
		String websession = jObject.optString("session");

		loginGK = globalkey;

		newlyLogin.globalkey = globalkey;
		newlyLogin.avatargk = globalkey;
		newlyLogin.jxid = jxid;
		newlyLogin.websession = websession;
		newlyLogin.phone = registerInfo.phone;
		newlyLogin.password = registerInfo.passwd;

		newlyLogin.saveToFile(ZozoApp.getInstance().getCacheConfigPath()
				+ "savegk.set");

		Login.instance().updateValue(newlyLogin);

		String host = jObject.optString("host");

		appSetting.hostName = host;

		appSetting.saveToFile(ZozoApp.getInstance().getCacheConfigPath()
				+ "app.set");

		// The user is built only from the registration form and the response's jxid, with ver 1.
		User user = new User();
		user.name = registerInfo.name;
		user.globalkey = loginGK;
		user.avatar = "";
		user.phone = registerInfo.phone;
		user.jxid = jxid;
		user.ver = 1L;

		Login.instance().curLoginUser = user;

		try {
			JSONObject jUser = user.toJson();

			String filename = String.format("userinfo_%d.set", loginGK);
			BaseSetting.commonSettingWrite(ZozoApp.getInstance()
					.getCacheConfigPath() + filename, jUser.toString());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		// The message id counter is seeded to 1 both on disk for this account and in MsgMgr's
		// memory, so the two start in step.
		MsgIDSetting.saveSettingMsgID(1L, loginGK);

		MsgMgr.instance(ctx)._messageid = 1L;

		// Points the XFrameMgr connection at the host the server returned, on port 5555.
		XFrameMgr.instance(null).doSetXServerHost(host,
				5555, true);

		return;
	}

	public void onLoginSuccess(JSONObject jObject) {
		Log.e("[ZOZO]","登录成功 SettingMgr onLoginSucess"+jObject.toString());
		WebMgr.instance().webState = WebConst.WLS_LOGINED;
		// The room list is replaced on each login, not appended to.
		roomList = new ArrayList<Long>();

		JSONObject setz = jObject.optJSONObject("setz");
		String acpr = setz.optString("acpr");
		String notd24 = setz.optString("notd24");
		String stch = setz.optString("stch");
		String phones = setz.optString("phones");
		String seemc = setz.optString("seemc");
		String bussp = setz.optString("bussp");
		String receinfo = setz.optString("receinfo");
		String notishow = setz.optString("notishow");
		String proto = setz.optString("proto");
		String event = setz.optString("event");
		String hotel = setz.optString("hotel");
		String find = setz.optString("find");
		String searchgroup = setz.optString("searchgroup");
		String nearp = setz.optString("nearp");
		String scname = setz.optString("scname");
		String scrname = setz.optString("scrname");
		String seemp = setz.optString("seemp");
		String sec = setz.optString("sec");
		long globalkey = jObject.optLong("globalkey");
		pyqcover = jObject.optString("pyqcover");
		String jxid = jObject.optString("jxid");
		String websession = jObject.optString("session");
		// Only rooms whose rcvtype is 1 are recorded, by room id. A missing or empty "room" array
		// leaves the list empty.
		JSONArray roomArray = jObject.optJSONArray("room");
		if (roomArray != null && roomArray.length() > 0) {
			for (int i = 0; i < roomArray.length(); i++) {
				JSONObject json = roomArray.optJSONObject(i);
				TChatRoom chatRoom = new TChatRoom();
				chatRoom.dataFromJson(json);
				if (chatRoom.rcvtype == 1) {
					roomList.add(chatRoom.getRoomid());
				}
			}

		}
		loginGK = globalkey;

		newlyLogin.globalkey = globalkey;
		newlyLogin.avatargk = globalkey;
		// Saves the top-level pyqcover. The value from mybasic assigned later replaces the field
		// in memory but is not written to savegk.set.
		newlyLogin.pyqcover = pyqcover;
		newlyLogin.jxid = jxid;
		newlyLogin.websession = websession;
		// Phone and the md5 password come from Login, not from the response.
		newlyLogin.phone = Login.instance().phone;
		newlyLogin.password = Login.instance().md5pwd;

		newlyLogin.saveToFile(ZozoApp.getInstance().getCacheConfigPath()
				+ "savegk.set");

		Login.instance().updateValue(newlyLogin);

		String host = jObject.optString("host");
		int iHidePos = jObject.optInt("hidepos");
		// For example, hidepos 2 gives true; 0 or a missing key gives false.
		boolean bMapHide = iHidePos > 0 ? true : false;

		appSetting.hostName = host;
		appSetting.bMapHideMe = bMapHide;

		appSetting.notd24 = notd24;
		appSetting.stch = stch;
		appSetting.phones = phones;
		appSetting.seemc = seemc;
		appSetting.bussp = bussp;
		appSetting.receinfo = receinfo;
		appSetting.notishow = notishow;
		appSetting.proto = proto;
		appSetting.find = find;
		appSetting.event = event;
		appSetting.hotel = hotel;
		appSetting.nearp = nearp;
		appSetting.searchgroup = searchgroup;
		appSetting.scname = scname;
		appSetting.scrname = scrname;
		appSetting.seemp = seemp;
		appSetting.acpr = acpr;
		appSetting.sec = sec;
		Log.d("[ZOZO]","bMapHide:"+bMapHide+"appSetting.bMapHideMe:"+appSetting.bMapHideMe);
		// app.set is written before the l1end to l3end values and the status check. Those three
		// values are saved only by a later saveAppSetting.
		appSetting.saveToFile(ZozoApp.getInstance().getCacheConfigPath()
				+ "app.set");
		nRoleEX = jObject.optInt("roleex");

		User user = new User();

		JSONObject jUser = jObject.optJSONObject("mybasic");

		industry = jUser.optString("renmai");
        status = jUser.optInt("status");
        pyqcover = jUser.optString("pyqcover");
        appSetting.l1end = jUser.optLong("l1end");
        appSetting.l2end = jUser.optLong("l2end");
        appSetting.l3end = jUser.optLong("l3end");
        // Status 3 returns before the current user, the userinfo cache, the XFrameMgr host and
        // MsgMgr are updated, even though the settings above are already saved.
        if(status == 3){
			Log.e("[ZOZO]","status"+status);
			return;
		}

		if (jUser != null) {
			user.basicFromJson(jUser);
		}
		Login.instance().curLoginUser = user;
		// Overwrites the cached user with the raw mybasic JSON, which commonInit reads back on the
		// next start.
		String filename = String.format("userinfo_%d.set", loginGK);
		BaseSetting.commonSettingWrite(
				ZozoApp.getInstance().getCacheConfigPath() + filename,
				jUser.toString());

		XFrameMgr.instance(null)
				.doSetXServerHost(host, 5555, true);
		// MsgMgr gets the whole response last, after the connection host is set.
		MsgMgr.instance(null).onLoginResult(jObject);
		return;
	}

	/**
	 * Logs out of the web server and then the XFrame server, runs the app's logout teardown, shows
	 * the login screen only if a MainActivity exists, and only then marks the web state as
	 * disconnected.
	 */
	public void actionLogout(int errorcode, String message) {
		Login.instance().doWebServerLogout();
		Login.instance().doXServerLogout();

		ZozoApp.getInstance().logoutFini();

		if (MainActivity.getMainActivity() != null) {
			MainActivity.getMainActivity().setupLoginActivity(errorcode,
					message);
		}

		WebMgr.instance().webState = WebConst.WLS_DISCONNECT;
		return;
	}

	public boolean isAutoLogin() {
		return loginGK > 0;
	}

	/**
	 * The id is cached in memory after the first call and also kept in uuid.set.
	 */
	public String uuid() {
		if (uuid == null) {
			String file = ZozoApp.getInstance().getCacheConfigPath()
					+ "uuid.set";
			uuid = BaseSetting.commonSettingRead(file);
			// A stored value is accepted only if it has exactly 16 characters; anything else is
			// regenerated.
			if ((uuid == null) || (uuid.length() != 16)) {
				Log.d("[ZOZO]", "创建UUID");

				long mulS = System.currentTimeMillis();
				// For example, 1000000000000 gives "1000000000000.1000000000000" (27 chars), which
				// is cut to "1000000000000.10".
				uuid = String.format("%d.%d", mulS, mulS);
				if (uuid.length() > 16) {
					uuid = uuid.substring(0, 16);
				}
				BaseSetting.commonSettingWrite(file, uuid);
			}

		}
		return uuid;
	}
	
	public void saveAppSetting(){
		appSetting.saveToFile(ZozoApp.getInstance().getCacheConfigPath() + "app.set");
	}

	/**
	 * The new password is saved to savegk.set and passed on to Login.
	 */
	public void resetPwd(String pwd){
		newlyLogin.password = pwd;
		newlyLogin.saveToFile(ZozoApp.getInstance().getCacheConfigPath() + "savegk.set");
		Login.instance().updateValue(newlyLogin);
	}
	
	private void webUploadLocation(LatLng location) {
		return;
	}

	public void checkUploadLocation(boolean waitingOk) {
		return;
	}

	@Override
	public void QueryCurrentLocationCompletion(LatLng location,
			String province, String city, boolean success) {
	}

	/**
	 * Loaded once, from the file for the loginGK current at the first call, and kept until logout.
	 */
	public HYTJSetting getHytjSetting() {
		if (hytjSetting == null) {
			hytjSetting = new HYTJSetting();
			String filename = String.format("hytj_%d.set", loginGK);
			hytjSetting.loadFromFile(ZozoApp.getInstance().getCacheConfigPath()
					+ filename);
		}
		return hytjSetting;
	}

	/**
	 * If nothing is cached, the file is loaded first, so the save writes back its own content
	 * rather than a fresh object.
	 */
	public void setHytjSetting() {
		String filename = String.format("hytj_%d.set", loginGK);
		if (hytjSetting == null) {
			hytjSetting = new HYTJSetting();

			hytjSetting.loadFromFile(ZozoApp.getInstance().getCacheConfigPath()
					+ filename);
		}
		hytjSetting.saveToFile(ZozoApp.getInstance().getCacheConfigPath()
				+ filename);
	}

	/**
	 * Stores a new LatLng built from the caller's coordinates. A null location throws.
	 */
	public void setCurrentLocation(LatLng location) {
		currentLocation = new LatLng(location.latitude, location.longitude);

		return;
	}

	/**
	 * Not keyed by loginGK and not cleared on logout, so the same buffer is kept across accounts.
	 */
	public HomeBufData homeBufData() {
		if (homeBufData == null) {
			homeBufData = new HomeBufData();

			homeBufData.loadFromDisk();
		}

		return homeBufData;
	}

	public WorkGridSetting workGridSetting() {
		if(workgridSetting==null){
			workgridSetting = new WorkGridSetting();

			// For example, loginGK 42 reads "workgrid_4_42.set".
			String filename = String.format("workgrid_4_%d.set", loginGK);
			workgridSetting.loadFromFile(ZozoApp.getInstance().getCacheConfigPath() + filename);
		}
		return workgridSetting;
	}
	
	/**
	 * Loads before saving when nothing is cached, the same as setHytjSetting.
	 */
	public void saveWorkGridSetting() {
		String filename = String.format("workgrid_4_%d.set", loginGK);
		if(workgridSetting==null){
			workgridSetting = new WorkGridSetting();
			workgridSetting.loadFromFile(ZozoApp.getInstance().getCacheConfigPath() + filename);
		}
		workgridSetting.saveToFile(ZozoApp.getInstance().getCacheConfigPath() + filename);
	}
	public EventChnlSetting eventChnlSetting() {
		if(eventChnlSetting==null){
			eventChnlSetting = new EventChnlSetting();

			// For example, loginGK 42 reads "eventchl_1_42.set".
			String filename = String.format("eventchl_1_%d.set", loginGK);
			eventChnlSetting.loadFromFile(ZozoApp.getInstance().getCacheConfigPath() + filename);
		}
		return eventChnlSetting;
	}
	public void saveEventChnlSetting() {
		String filename = String.format("eventchl_1_%d.set", loginGK);
		if(eventChnlSetting==null){
			eventChnlSetting = new EventChnlSetting();
			eventChnlSetting.loadFromFile(ZozoApp.getInstance().getCacheConfigPath() + filename);
		}
		eventChnlSetting.saveToFile(ZozoApp.getInstance().getCacheConfigPath() + filename);
	}
}
