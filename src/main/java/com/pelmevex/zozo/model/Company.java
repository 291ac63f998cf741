/*
 * Holds one company's profile in public fields and moves it between server JSON, request parameter
 * maps and a per-company local database, which also stores the department and staff tables.
 * Profile data comes in through fromBasicJson, from server notices or from the stored TBasic row,
 * and goes out through toBasicJson, toRegisterParams and toWebBasicParams. initDbHelp opens the
 * database for one company id, and the sync and save methods call it before touching daoSession.
 * Department and staff rows are written by full or incremental sync and by single edits.
 * departsList and staffMap cache a tree built from those rows, and rebuildOrg drops the caches so
 * the next read rebuilds them.
 */
package com.pelmevex.zozo.model;

import android.content.Context;
import android.util.Log;

import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.activity.util.StringUtil;
import com.pelmevex.zozo.comdb.dao.DaoMaster;
import com.pelmevex.zozo.comdb.dao.DaoSession;
import com.pelmevex.zozo.comdb.dao.TDepartDao;
import com.pelmevex.zozo.comdb.dao.TStaffDao;
import com.pelmevex.zozo.comdb.entity.TBasic;
import com.pelmevex.zozo.comdb.entity.TDepart;
import com.pelmevex.zozo.comdb.entity.TStaff;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.pinyin.PinYin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Company {

	/**
	 * Prefix of the per-company database file; initDbHelp appends the company id and ".db", so
	 * company 42 uses jxcomdb_42.db.
	 */
	private static final String DBNAME = "jxcomdb_";
	//基本信息
	public String comname;//公司名称
	public String passwd; 
	public String office;//办公地址
	public String faren;//法人
	public String urlYYZZ;
	public String urlZZJG;
	public String urlSFZ;
	
	public long comid;//公司ID
	public int area ;//地区
	public int hangye ;//行业
	public int money ;//注册资金
	public int scale ;//公司规模
	public int type ;//公司类型
	public double longitude;//经度
	public double latitude;//纬度
	public long establish;//成立时间
	/**
	 * The *WithVerUp methods raise only the high half and keep the low 16 bits unchanged;
	 * loadComBasic and saveComVer overwrite the whole value.
	 */
	public int ver;//一个32bit整数，高16bit为结构版本号
	/**
	 * Bit flags tested against CSS_AUTHED and CSS_AUTHING by isCertificated and getCertStauts;
	 * filled from the server's status key.
	 */
	public int status;
	public String needs;
	public String supplys;
	public String contact;
	public String telephone;
	public String email;
	public String website;
	public String desc;
	/**
	 * toBasicJson writes all four of these keys, but fromBasicJson reads back only reggk, so a
	 * reload from disk leaves mgrgk, noticegk and businessgk as they were.
	 */
	public long mgrgk;//默认管理员
	public long noticegk;//默认通知员
	public long businessgk;//默认业务员
	public long reggk;//创建者
	
	//认证相关
	public String sComID;
	public String logo;
	public String zzjgno; //组织机构代码
	public String yyzzno; //营业执照号
	public String applyer;
	public String sfzno;
	public String urlSQS;
	
	//以下是com db
	private DaoMaster.DevOpenHelper openHelper;
	/**
	 * daoMaster and daoSession are created lazily by openWritableDb from openHelper and are nulled
	 * together with it by closedb.
	 */
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	/**
	 * Company id whose database openHelper has open; initDbHelp compares against it to decide
	 * between reuse and reopen.
	 */
	private long DBComid = 0; //COM DB中，Company ID
	//util for staff and depart db. //从com db中初始化出来。
	private List<TDepart> departsList = null;
	/**
	 * departsList and staffMap are built by loadCompanyDB, staffMap keyed by globalkey; null marks
	 * them stale so the next accessor call rebuilds them.
	 */
	private Map<Long, TStaff> staffMap = null;
	
	/**
	 * Every field starts as an empty string or zero, which also gives the equals calls in
	 * checkBasicIsChanged non-null receivers.
	 */
	public Company(){
		initDefault();
	}
	
	/**
	 * Also used by loadComBasic when no stored row exists and by doExitCompany after wiping the
	 * tables; the database handles and org caches are not touched.
	 */
	private void initDefault(){
		comname = "";
		passwd = "";
		office = "";
		faren = "";
		urlYYZZ = "";
		urlZZJG = "";
		urlSFZ = "";
		comid = 0;
		area = 0;
		hangye = 0;
		money = 0;
		scale = 0;
		type = 0;
		longitude = 0;
		latitude = 0;
		establish = 0;
		ver = 0;
		status = 0;
		needs = "";
		supplys = "";
		contact = "";
		telephone ="";
		email = "";
		website = "";
		desc = "";
		mgrgk = 0;
		noticegk = 0;
		businessgk = 0;
		reggk = 0;
		
		//认证相关
		sComID = "";
		logo = "";
		zzjgno = "";
		yyzzno = "";
		applyer = "";
		sfzno = "";
		urlSQS = "";
	}
	
	/**
	 * Copies only the profile fields; this instance's database handles, DBComid and org caches
	 * stay as they are.
	 */
	public void companyFromCompany(Company src){//从另一实例复制
		comname = src.comname;
		passwd = src.passwd;
		office = src.office;
		faren = src.faren;
		urlYYZZ = src.urlYYZZ;
		urlZZJG = src.urlZZJG;
		urlSFZ = src.urlSFZ;
		comid = src.comid;
		area = src.area;
		hangye = src.hangye;
		money = src.money;
		scale = src.scale;
		type = src.type;
		longitude = src.longitude;
		latitude = src.latitude;
		establish = src.establish;
		ver = src.ver;
		status = src.status;
		needs = src.needs;
		supplys = src.supplys;
		contact = src.contact;
		telephone =src.telephone;
		email = src.email;
		website = src.website;
		desc = src.desc;
		mgrgk = src.mgrgk;
		noticegk = src.noticegk;
		businessgk = src.businessgk;
		reggk = src.reggk;
		
		//认证相关
		sComID = src.sComID;
		logo = src.logo;
		zzjgno = src.zzjgno;
		yyzzno = src.yyzzno;
		applyer = src.applyer;
		sfzno = src.sfzno;
		urlSQS = src.urlSQS;
	}
	
	/**
	 * Returns true at the first differing profile field. passwd, status, sComID, urlYYZZ, urlZZJG
	 * and the four gk fields are not compared, so a change confined to them returns false. Strings
	 * other than logo call equals on this instance's value, so those fields must not be null here.
	 */
	public boolean checkBasicIsChanged(Company src){
		if (!comname.equals(src.comname))return true;
		if (!office.equals(src.office))return true;
		if (!faren.equals(src.faren))return true;
		if (area != src.area)return true;
		if (hangye != src.hangye)return true;
		if (money != src.money)return true;
		if (scale != src.scale)return true;
		if (type != src.type)return true;
		if (longitude != src.longitude)return true;
		if (latitude != src.latitude)return true;
		if (establish != src.establish)return true;
		if (!needs.equals(src.needs))return true;
		if (!supplys.equals(src.supplys))return true;
		if (!contact.equals(src.contact))return true;
		if (!telephone.equals(src.telephone))return true;
		if (!email.equals(src.email))return true;
		if (!website.equals(src.website))return true;
		if (!desc.equals(src.desc))return true;
		if (ver != src.ver)return true;
		
		// logo alone is compared null-safely: null against null counts as equal, a null on one
		// side only counts as a change.
		if (logo == null ? src.logo != null : !logo.equals(src.logo))return true;
		if (!zzjgno.equals(src.zzjgno))return true;
		if (!yyzzno.equals(src.yyzzno))return true;
		if (!applyer.equals(src.applyer))return true;
		if (!sfzno.equals(src.sfzno))return true;
		if (!urlSQS.equals(src.urlSQS))return true;
		if (!urlSFZ.equals(src.urlSFZ))return true;

		return false;
	}
	/*
	 注册调用
	 */
	public HashMap<String, Object> toRegisterParams(){
		// Builds the create request: action create, the login's globalkey and web session, then
		// name, manager password, company account, type and area.
		HashMap<String, Object> param = new HashMap<String, Object>();
		
		param.put("type", (Object)"create");
		param.put("globalkey", Login.instance().globalkey);
		param.put("session", Login.instance().websession);
		
		param.put("comname", comname);
		param.put("mgrpwd", passwd);
		param.put("comaccount", sComID);
		param.put("comtype", type);
		param.put("area", area);

		return param;
	}
	/*
	zozo-web调用来存储
	 */
	public HashMap<String, Object> toWebBasicParams(){
        // Builds the modify request with every editable profile field; keys follow the server's
        // names, so type goes out as comtype, telephone as telphone and desc as descr.
        HashMap<String, Object> param = new HashMap<String, Object>();
        
        param.put("type", (Object)"modify");
        param.put("globalkey", Login.instance().globalkey);
        param.put("session", Login.instance().websession);
        param.put("mgrpwd", passwd);
        param.put("comid", comid);
        param.put("comname", comname);
        param.put("comtype", type);
        param.put("hangye", hangye);
        param.put("scale", scale);
        param.put("office", office);
        param.put("latitude", latitude);
        param.put("longitude", longitude);
        param.put("faren", faren);
        param.put("money", money);
        param.put("establish", establish);
        param.put("contact", contact);
        param.put("telphone", telephone);
        param.put("email", email);
        param.put("website", website);
        param.put("descr", desc);
        param.put("supplys", supplys);
        param.put("needs", needs);
        param.put("area", area);
        
        param.put("logo", logo);
        param.put("zzjgno", zzjgno);
        param.put("yyzzno", yyzzno);
        param.put("applyer", applyer);
        param.put("sfzno", sfzno);
        param.put("urlSQS", urlSQS);
    	param.put("urlSFZ", urlSFZ);

        // 日志中不输出密码与会话
        HashMap<String, Object> logParam = new HashMap<String, Object>(param);
        logParam.remove("mgrpwd");
        logParam.remove("session");
        // Only the reduced copy is logged; the returned map still carries mgrpwd and session.
        Log.d("[ZOZO]", "param:" + logParam.toString());
        return param;
	}
	
	/**
	 * Missing keys take the org.json defaults, an empty string from optString and 0 from optInt
	 * and optLong, so absent fields are overwritten rather than kept. passwd, ver, mgrgk, noticegk
	 * and businessgk are not read here.
	 */
	public void fromBasicJson(JSONObject json){
		// A null object leaves every field unchanged; loadComBasic reaches this when the stored
		// text fails to parse.
		if (json == null)return;
		
		comname = json.optString("comname");
		office = json.optString("office");
		faren = json.optString("faren");
		urlYYZZ = json.optString("urlYYZZ");
		urlZZJG = json.optString("urlZZJG");
		urlSFZ = json.optString("urlSFZ");
		comid = json.optLong("comid");
		reggk = json.optLong("reggk");
		area = json.optInt("area");
		hangye = json.optInt("hangye");
		money = json.optInt("money");
		scale = json.optInt("scale");
		// The server key comtype maps to type; telphone, descr and comaccount are likewise renamed
		// below.
		type = json.optInt("comtype");
		// An absent longitude or latitude becomes 0, the same as initDefault.
		longitude = json.optDouble("longitude", 0);
		latitude = json.optDouble("latitude", 0);
		establish = json.optLong("establish");
		needs = json.optString("needs");
		supplys = json.optString("supplys");
		contact = json.optString("contact");
		telephone = json.optString("telphone");
		email = json.optString("email");
		website = json.optString("website");
		desc = json.optString("descr");
		
		status = json.optInt("status");
		sComID = json.optString("comaccount");
		logo = json.optString("logo");
		zzjgno = json.optString("zzjgno");
		yyzzno = json.optString("yyzzno");
		applyer = json.optString("applyer");
		sfzno = json.optString("sfzno");
		urlSQS = json.optString("urlSQS");
	}
	
	/**
	 * Serializes the profile for the TBasic row; passwd and ver are left out, ver being kept in
	 * its own column by saveToDiskBasic and saveComVer.
	 */
	public JSONObject toBasicJson() throws JSONException{
		JSONObject object = new JSONObject();
		
		object.put("comname", comname);
		object.put("office", office);
		object.put("faren", faren);
		object.put("urlYYZZ", urlYYZZ);
		object.put("urlZZJG", urlZZJG);
		object.put("urlSFZ", urlSFZ);
		object.put("comid", comid);
		object.put("area", area);
		object.put("hangye", hangye);
		object.put("money", money);
		object.put("scale", scale);
		object.put("comtype", type);
		object.put("longitude", longitude);
		object.put("latitude", latitude);
		object.put("establish", establish);
		object.put("needs", needs);
		object.put("supplys", supplys);
		object.put("contact", contact);
		object.put("telphone", telephone);
		object.put("email", email);
		object.put("website", website);
		object.put("descr", desc);
		
		object.put("status", status);
		object.put("mgrgk", mgrgk);
		object.put("noticegk", noticegk);
		object.put("businessgk", businessgk);
		object.put("reggk", reggk);
		
		object.put("comaccount", sComID);
		object.put("logo", logo);
		object.put("zzjgno", zzjgno);
		object.put("yyzzno", yyzzno);
		object.put("applyer", applyer);
		object.put("sfzno", sfzno);
		object.put("urlSQS", urlSQS);
		
		return object;
	}
	
	/**
	 * Only releases the database; field values and org caches remain.
	 */
	public void fini(){
		closedb();
	}
	
	/**
	 * Nulling all three handles makes openWritableDb and initDbHelp treat the database as closed;
	 * DBComid is left as is but is only consulted while openHelper is non-null.
	 */
	public void closedb(){
		if (openHelper != null){
		openHelper.close();
		openHelper = null;
		daoMaster = null;
		daoSession = null;
		}
		
	}
	
	/**
	 * Opens or reuses one company's database. Id 0 is ignored, the same id with an open helper is
	 * reused, and any other id closes the current database first, so one company database is open
	 * at a time.
	 */
	public void initDbHelp(long comid){
		if (comid == 0)return;
		
		if(openHelper != null){
			if (DBComid == comid){
				Log.i("[ZOZO]", "COM db already opened");
				return;
			}else{
				closedb();
			}
		}
		
		Context context = ZozoApp.getInstance().getApplicationContext();
		String dbName = DBNAME + comid + ".db";
		context.getDatabasePath(dbName).getPath();
		
		openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
		openWritableDb();
		// DBComid is recorded only after openWritableDb has returned without throwing.
		DBComid = comid;
		
	}
	
	/**
	 * Creates the DaoMaster and session once per open helper; a call with a live session does
	 * nothing. Both checks throw RuntimeException so callers stop at once instead of using a null
	 * session.
	 */
	private void openWritableDb(){
		if(openHelper == null){
			Log.e("[ZOZO]", "Company db#isInit not success or start,cause by openHelper is null");
			throw new RuntimeException("Company db#isInit not success or start,cause by openHelper is null");
		}
		
		if (daoSession == null){
			daoMaster = new DaoMaster(openHelper.getWritableDatabase());
	        daoSession = daoMaster.newSession();
		}
		
		if(daoSession == null){
			Log.e("[ZOZO]", "Company db#isInit not success or start,cause by daoSession is null");
			throw new RuntimeException("Company db#isInit not success or start,cause by daoSession is null");
		}
	}
	
	/**
	 * Writes the profile as JSON plus ver into the TBasic table. It runs only when a user is
	 * logged in and this instance's comid equals that user's, so a Company holding another id is
	 * never written here.
	 */
	public void saveToDiskBasic(){
		if (Login.instance().curLoginUser == null)return;
		
		long comid = Login.instance().curLoginUser.comid;;
		if (comid == 0 || this.comid != comid)return;
		
		initDbHelp(comid);
		
		// If toBasicJson throws, the stack trace is printed and the row is still written with json
		// left empty.
		String json = "";
		try {
			json = toBasicJson().toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The table is treated as holding one row: the first row found is updated, otherwise a new
		// one is inserted.
		List<TBasic> list = daoSession.getTBasicDao().queryBuilder().build().list();
		boolean insert = true;
		
		if (list != null && list.size() > 0)insert = false;

		if (!insert){
			TBasic tb = list.get(0);
			tb.setVer(ver);
			tb.setJson(json);		
			
			tb = new TBasic(tb);
			Log.d("[ZOZO]", "saveToDiskBasic 1111 this.ver=" + this.ver + "cid=" + tb.getCid() + "ver=" + tb.getVer());

			daoSession.getTBasicDao().update(tb);
		}else{
			Log.d("[ZOZO]", "saveToDiskBasic 2222 this.ver=" + this.ver);
			
			TBasic tb = new TBasic();
			//cid is pk
			tb.setCid(null);
			tb.setVer(ver);
			tb.setJson(json);
			
			daoSession.getTBasicDao().insert(tb);
		}
	}
	
	/**
	 * Sets ver in memory and in every T_Basic row with a raw UPDATE, leaving the stored JSON
	 * untouched; the same logged-in, matching-company guard as saveToDiskBasic applies.
	 */
	public void saveComVer(int ver){
		if (Login.instance().curLoginUser == null)return;
		
		long comid = Login.instance().curLoginUser.comid;;
		if (comid == 0 || this.comid != comid)return;

		initDbHelp(comid);

		this.ver = ver;
		Log.d("[ZOZO]", "saveComVer this.ver=" + this.ver);

		// ver is an int, so the SQL holds a plain number: 0x00030001 is written as UPDATE T_Basic
		// SET VER=196609.
		daoSession.getDatabase().execSQL("UPDATE T_Basic SET VER=" + ver);
	}
	/*
	公司基本信息通知，data.combasic
	 */
	public void saveBasicFromJson(JSONObject data, int ver){
		// Expects the notice payload with the profile under combasic; a missing payload or key
		// changes nothing.
		if (data == null) return;
		JSONObject body = data.optJSONObject("combasic");
		
		if (body == null)return;
		
		//先更新内存中的数据
		this.ver = ver;
		fromBasicJson(body);
		saveToDiskBasic();
	}

	/**
	 * Replaces the whole org: both arrays must be present, though empty arrays are accepted and
	 * leave the tables empty. All department and staff rows are deleted and rebuilt inside one
	 * transaction, so an exception midway rolls back to the old rows. Array entries that are not
	 * objects are skipped.
	 */
	public void saveOrgCleanInstall(JSONObject data){//组织架构全量更新
		if (data == null || comid == 0)return;
		
		JSONArray departs = data.optJSONArray("depart");
		JSONArray members = data.optJSONArray("member");
		if (departs == null)return;
		if (members == null)return;
		
		Log.i("[ZOZO]", "saveOrg_CleanInstall start");
		initDbHelp(comid);
		daoSession.getDatabase().beginTransaction();
		try {
			daoSession.getTDepartDao().deleteAll();
			daoSession.getTStaffDao().deleteAll();
			//fill stuff
			int size = departs.length();
			if (size > 0){
			for (int i = 0; i < size; i++){
				JSONObject json = departs.optJSONObject(i);
				if (json != null){
					TDepart tdepart = new TDepart();
					tdepart.fromJson(json);
					
					//for insert
					tdepart.setAid(null);
					daoSession.getTDepartDao().insert(tdepart);
				}
			}
			}
			
			size = members.length();
			if (size > 0){
			for (int i = 0; i < size; i++){
				JSONObject json = members.optJSONObject(i);
				if (json != null){
					TStaff tstaff = new TStaff();
					tstaff.fromJson(json);
					
					// Names are also stored as pinyin, the first sort key when loadCompanyDB reads
					// staff.
					String name = tstaff.getName();
					if (name != null && name.length() > 0)
					tstaff.setPinyin(PinYin.getPinyin(name));
					
					//for insert
					tstaff.setBid(null);
					daoSession.getTStaffDao().insert(tstaff);
				}
			}
			}
			
			daoSession.getDatabase().setTransactionSuccessful();
		} finally {
			daoSession.getDatabase().endTransaction();
		}
		//完成
		rebuildOrg();
		Log.i("[ZOZO]", "saveOrg_CleanInstall finish");
	}
	// 组织架构增量更新
		public void saveOrgStepInstall(JSONObject data) {
			// Applies an incremental org update from data.ubv: changed departments and staff come
			// as full objects in the depart and member arrays, and the comma-separated id lists
			// say which of them to remove, add or edit.
			if (data == null || comid == 0)
				return;
			
			JSONObject ubv = data.optJSONObject("ubv");
			if (ubv == null || ubv.length() == 0) return;
			
			initDbHelp(comid);
			//{depart, member, dremoves, dedits, mremoves, medits, dadds, madds}
			String dremoves = ubv.optString("dremoves");
			String dadds = ubv.optString("dadds");
			String dedits = ubv.optString("dedits");
			String mremoves = ubv.optString("mremoves");
			String madds = ubv.optString("madds");
			String medits = ubv.optString("medits");

			JSONArray departs = ubv.optJSONArray("depart");
			JSONArray members = ubv.optJSONArray("member");
			List<TDepart> tdeparts = null;
			List<TStaff> tstaffs = null;
			
			// Parsed into lists up front so the id lists below can pick objects by did.
			if (departs != null && departs.length() > 0){
				tdeparts = new ArrayList<TDepart>();
				
				for (int i=0; i<departs.length(); i++){
					JSONObject json = departs.optJSONObject(i);
					TDepart tdepart = new TDepart();
					tdepart.fromJson(json);
					tdeparts.add(tdepart);
				}
			}
			
			if (members != null && members.length() > 0){
				tstaffs = new ArrayList<TStaff>();
				
				for (int i=0; i<members.length(); i++){
					JSONObject json = members.optJSONObject(i);
					TStaff tstaff = new TStaff();
					tstaff.fromJson(json);
					tstaffs.add(tstaff);
				}
			}
			
			// All six steps share one transaction in a fixed order, department removals, adds,
			// edits, then staff removals, adds, edits; an id listed as both removed and added
			// therefore ends up present.
			daoSession.getDatabase().beginTransaction();
			try {
				if (StringUtil.isValid(dremoves)){
					Log.d("[ZOZO]", "组织架构增量更新:删除部门=" + dremoves);
					String[] arr = dremoves.split(",");
					if (arr != null && arr.length > 0){
						for (String string : arr){
							if (string != null && string.length() > 0){
								// Only positive ids are used; removeDepart needs just the did
								// because it looks the stored row up by it.
								int did = Helper.string2int(string);
								if (did > 0){
									TDepart tdepart = new TDepart();
									tdepart.setDid(did);
									removeDepart(tdepart);
									Log.d("[ZOZO]", "组织架构增量更新:删除部门个体=" + did);
								}
							}
						}
					}
				}
				
				// Each id is matched against the parsed depart array by did and upserted by
				// saveDepart; an id with no matching object is skipped without notice.
				if (StringUtil.isValid(dadds)){
					Log.d("[ZOZO]", "组织架构增量更新:添加部门=" + dadds);
					String[] arr = dadds.split(",");
					if (arr != null && arr.length > 0){
						for (String string : arr){
							int did = Helper.string2int(string);
							if (did <= 0)continue;
							if (tdeparts == null || tdeparts.size() <= 0)continue;
							
							TDepart findDepart = null;
							for (TDepart tdepart : tdeparts){
								if (tdepart.getDid() == did){
									findDepart = tdepart;
									break;
								}
							}
							
							if (findDepart != null){
								saveDepart(findDepart);
								Log.d("[ZOZO]", "组织架构增量更新:添加部门个体=" + did);
							}
						}
					}
				}
				
				// Same path as the add step; saveDepart decides between insert and update by
				// whether a row with this did exists.
				if (StringUtil.isValid(dedits)){
					Log.d("[ZOZO]", "组织架构增量更新:编辑部门=" + dedits);
					String[] arr = dedits.split(",");
					if (arr != null && arr.length > 0){
						for (String string : arr){
							int did = Helper.string2int(string);
							if (did <= 0)continue;
							if (tdeparts == null || tdeparts.size() <= 0)continue;
							
							TDepart findDepart = null;
							for (TDepart tdepart : tdeparts){
								if (tdepart.getDid() == did){
									findDepart = tdepart;
									break;
								}
							}
							
							if (findDepart != null){
								saveDepart(findDepart);
								Log.d("[ZOZO]", "组织架构增量更新:编辑部门个体=" + did);
							}
						}
					}
				}
				
				// Staff ids are matched on the staff did field, the same column removeStaff and
				// saveStaff query.
				if (StringUtil.isValid(mremoves)){
					Log.d("[ZOZO]", "组织架构增量更新:删除员工=" + mremoves);
					String[] arr = mremoves.split(",");
					if (arr != null && arr.length > 0){
						for (String string : arr){
							if (!StringUtil.isValid(string))continue;
							
							int did = Helper.string2int(string);
							if (did > 0){
								TStaff tstaff = new TStaff();
								tstaff.setDid(did);
								removeStaff(tstaff);
								Log.d("[ZOZO]", "组织架构增量更新:删除员工个体=" + did);
							}
						}
					}
				}
				
				// Same matching as department adds, by did against the parsed member array;
				// saveStaff upserts and refreshes pinyin.
				if (StringUtil.isValid(madds)){
					Log.d("[ZOZO]", "组织架构增量更新:添加员工=" + madds);
					String[] arr = madds.split(",");
					if (arr != null && arr.length > 0){
						for (String string : arr){
							int did = Helper.string2int(string);
							if (did <= 0)continue;
							if (tstaffs == null || tstaffs.size() <= 0)continue;
							
							TStaff findStaff = null;
							for (TStaff tstaff : tstaffs){
								if (tstaff.getDid() == did){
									findStaff = tstaff;
									break;
								}
							}
							
							if (findStaff != null){
								saveStaff(findStaff);
								Log.d("[ZOZO]", "组织架构增量更新:添加员工个体=" + did);
							}
						}
					}
				}
				
				if (StringUtil.isValid(medits)){
					Log.d("[ZOZO]", "组织架构增量更新:编辑员工=" + medits);
					String[] arr = medits.split(",");
					if (arr != null && arr.length > 0){
						for (String string: arr){
							int did = Helper.string2int(string);
							if (did <= 0)continue;
							if (tstaffs == null || tstaffs.size() <= 0)continue;
							
							TStaff findStaff = null;
							for (TStaff tstaff : tstaffs){
								if (tstaff.getDid() == did){
									findStaff = tstaff;
									break;
								}
							}
							
							if (findStaff != null){
								saveStaff(findStaff);
								Log.d("[ZOZO]", "组织架构增量更新:编辑员工个体=" + did);
							}
						}
					}
				}
				
				daoSession.getDatabase().setTransactionSuccessful();
			} finally {
				daoSession.getDatabase().endTransaction();
			}
			
			rebuildOrg();
		}

	/**
	 * Writes the profile row and marks the org caches stale, so the first read afterwards reloads
	 * from the database.
	 */
	public void initSaveDisk(){//初始化 存储/显示
		saveToDiskBasic();
		
		rebuildOrg();
	}

	/**
	 * Loads only the profile of the logged-in user's company; the org tree is built lazily on the
	 * first departsList() or staffMap() call.
	 */
	public void loadFromDisk() {
		if (Login.instance().curLoginUser == null)
			return;
		long comid = Login.instance().curLoginUser.comid;
		if (comid == 0)
			return;

		// 加载基本信息
		loadComBasic(comid);
	}

	/*
	 从数据库中加载基本信息
	 */
	private void loadComBasic(long comid) {
		// With a stored row, its JSON replaces the profile and its ver column replaces ver; with
		// an empty table the profile is reset to defaults. A parse failure passes null to
		// fromBasicJson, leaving the profile as it was while ver is still taken from the row.
		initDbHelp(comid);
		List<TBasic> list = daoSession.getTBasicDao().queryBuilder().build().list();
		TBasic data = null;
		if (list != null && list.size() > 0) data = list.get(0);

		if (data != null) {
			JSONObject json = null;
			try {
				json = new JSONObject(data.getJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			fromBasicJson(json);
			this.ver = data.getVer();

		} else {
			initDefault();
		}
	}
	/*
	  load staff info
	 */
	private void loadCompanyDB() {
		// Returns without building anything when nobody is logged in or comid is 0, and
		// departsList() and staffMap() then return null.
		if (Login.instance().curLoginUser == null) return;

		long comid = Login.instance().curLoginUser.comid;
		if (comid == 0) return;

		initDbHelp(comid);
		
		departsList = new ArrayList<TDepart>();
		staffMap = new HashMap<Long, TStaff>();
		
		// The root exists only in memory; removing it from the leaves pool below keeps it from
		// ever becoming a child.
		TDepart root = new TDepart(null, 0, -1, 0, comname, "", 0, 0);
		departsList.add(root);
		// 加载部门与员工表到私有变量中
		List<TDepart> list = daoSession.getTDepartDao().queryBuilder().orderAsc(TDepartDao.Properties.Seq).build().list();
		if (list != null && list.size() > 0){
		//克隆为新视图
		for (TDepart item : list){
			// The tree is built on new TDepart objects made from the query results.
			departsList.add(new TDepart(item, true));
		}
		}

		if (departsList != null && departsList.size() > 1){
		//通过父子关系设置其层次
			List<TDepart> leaves = new ArrayList<TDepart>();
			leaves.addAll(departsList);
			//根除外~
			leaves.remove(root);
		 // Each department, in list order, claims every still-unattached department whose fid
		 // equals its did, and claimed ones leave the pool, so a department hangs under at most
		 // one parent and children keep Seq order.
		 for (TDepart dp : departsList){
			 for (TDepart leave : leaves){
				 if (dp.getDid() == leave.getFid()){
					 if (dp.departs == null)
						 dp.departs = new ArrayList<TDepart>();
					 dp.departs.add(leave);
				 }
			 }
			 if (dp.departs != null && dp.departs.size() > 0){
				 for (TDepart dpEx : dp.departs){
					 leaves.remove(dpEx);
				 }
			 }
			 
		 }
		}
		
		List<TStaff> listStaff = daoSession.getTStaffDao().queryBuilder().orderAsc(TStaffDao.Properties.Pinyin,TStaffDao.Properties.Did).build().list();
		List<TStaff> listStaffnew = null;
		if (listStaff != null && listStaff.size() > 0){
			listStaffnew = new ArrayList<TStaff>();
			for (TStaff tstaff : listStaff){
				TStaff staff = new TStaff(tstaff, true);
				listStaffnew.add(staff);
			}
			
			for (TStaff staff : listStaffnew){
				staff.anlyseFids();
				// Only the first row per globalkey enters the map, so with duplicates the one
				// earliest in pinyin order wins.
				if (!staffMap.containsKey(staff.getGlobalkey()))
					staffMap.put(staff.getGlobalkey(), staff);
			}
			
			//分配
			List<TStaff> leavesStaff = new ArrayList<TStaff>();
			leavesStaff.addAll(listStaffnew);
			if (departsList != null && departsList.size() >0){
				// A staff member is added to every department for which isParent accepts its did,
				// so one person can appear under several departments.
				for (TDepart dp : departsList){
					for (TStaff staff: listStaffnew){
						if (staff.isParent(dp.getDid())){
							if (dp.staffs == null)
								dp.staffs = new ArrayList<TStaff>();
							dp.staffs.add(staff);
						}
					}
					
					//for leaves
					if (dp.staffs != null && dp.staffs.size() > 0){
						for (TStaff staff : dp.staffs){
							if (staff.fidlist == null)
								leavesStaff.remove(staff);
						}
					}
				}
			}
		}
		
		// Fills totalStaffs for the whole tree, starting from the root.
		countMyStaffs(root);
		
	}
	
	/**
	 * Counts recursively: the totals of all children, plus this department's own staff, plus the
	 * head (globalkey) and assistant when each is positive and not among its own staff. Example: 3
	 * staff, a head not among them and an assistant who is give 3 + 1 = 4, plus the children's
	 * totals. The result is stored in totalStaffs and returned.
	 */
	private int countMyStaffs(TDepart dpart){
		int number = 0;
		if (dpart.departs != null && dpart.departs.size() > 0){
			Log.d("[ZOZO]", "depart:" + dpart.getName() + " size:" + dpart.departs.size() + " data:" + dpart.toString());
			for (TDepart depart : dpart.departs){
				number += countMyStaffs(depart);
			}
		}
		
		if(dpart.staffs != null && dpart.staffs.size() > 0){
			number += dpart.staffs.size();
		}
		
		boolean bMatch;
		if(dpart.getGlobalkey() > 0){
			long gk = dpart.getGlobalkey();
			bMatch = false;
			if (dpart.staffs != null && dpart.staffs.size() > 0){
				for (TStaff staff : dpart.staffs){
					if (staff.getGlobalkey() == gk){
						bMatch = true;
						break;
					}
				}
			}
			
			if (!bMatch)number++;
		}
		
		if (dpart.getAssistant() > 0){
			long gk = dpart.getAssistant();
			bMatch = false;
			
			if (dpart.staffs != null && dpart.staffs.size() > 0){
				for (TStaff staff : dpart.staffs){
					if (staff.getGlobalkey() == gk){
						bMatch = true;
						break;
					}
				}
			}
			
			if (!bMatch)number++;
		}
		
		dpart.totalStaffs = number;
		return number;
	}
	
	/**
	 * Upserts by did: with an existing row, a new TDepart made from the argument takes that row's
	 * aid and is updated; otherwise it is inserted and takes the id insert returns. The argument
	 * itself never receives the row id.
	 */
	private TDepart saveDepart(TDepart depart){
		List<TDepart> list = daoSession.getTDepartDao().queryBuilder().where(TDepartDao.Properties.Did.eq(depart.getDid())).limit(1).build().list();
		TDepart depart_new = new TDepart(depart);
		if (list != null && list.size() > 0){
			depart_new.setAid(list.get(0).getAid());
			daoSession.getTDepartDao().update(depart_new);
			Log.d("[ZOZO]", "update depart:" + depart_new.getName());
		}else{
			depart_new.setAid(null);
			depart_new.setAid(daoSession.getTDepartDao().insert(depart_new));
			Log.d("[ZOZO]", "insert depart:" + depart_new.getName());
		}
		
		return depart_new;
	}
	
	/**
	 * Same upsert by did as saveDepart, and also refreshes pinyin from a non-empty name so the
	 * sort in loadCompanyDB stays right.
	 */
	private TStaff saveStaff(TStaff staff){
		List<TStaff> list = daoSession.getTStaffDao().queryBuilder().where(TStaffDao.Properties.Did.eq(staff.getDid())).limit(1).build().list();
		TStaff staff_new = new TStaff(staff);
		String name = staff_new.getName();
		if(name != null && name.length() > 0)
			staff_new.setPinyin(PinYin.getPinyin(name));
		if (list != null && list.size() > 0){
			staff_new.setBid(list.get(0).getBid());
			daoSession.getTStaffDao().update(staff_new);
			Log.d("[ZOZO]", "update staff:" + staff_new.getName());
		}else{
			staff_new.setBid(null);
			staff_new.setBid(daoSession.getTStaffDao().insert(staff_new));
			Log.d("[ZOZO]", "insert staff:" + staff_new.getName());
		}
		
		return staff_new;
	}
	
	/**
	 * Deletes only the first row with this did; the argument needs just its did set, since the
	 * entity deleted is built from the stored row.
	 */
	private void removeDepart(TDepart depart){
		List<TDepart> list = daoSession.getTDepartDao().queryBuilder().where(TDepartDao.Properties.Did.eq(depart.getDid())).limit(1).build().list();
		if (list != null && list.size() > 0){
			TDepart depart_new = new TDepart(list.get(0));
			daoSession.getTDepartDao().delete(depart_new);
			Log.d("[ZOZO]", "delete depart:" + depart_new.getName());
		}
	}
	
	private void removeStaff(TStaff staff){
		List<TStaff> list = daoSession.getTStaffDao().queryBuilder().where(TStaffDao.Properties.Did.eq(staff.getDid())).limit(1).build().list();
		if (list != null && list.size() > 0){
			TStaff staff_new = new TStaff(list.get(0));
			daoSession.getTStaffDao().delete(staff_new);
			Log.d("[ZOZO]", "delete staff:" + staff_new.getName());
		}
	}
	//tools func
	public void insertOrUpdateAStaff(TStaff staff){//员工
		// Does nothing until comid is set and opens this company's database before the upsert; the
		// org caches are not dropped, so a caller needing a fresh tree calls rebuildOrg.
		if (comid == 0)return;
		initDbHelp(comid);

		saveStaff(staff);
	}

	public void insertOrUpdateADepart(TDepart depart){//部门
		if (comid == 0)return;
		initDbHelp(comid);
		
		saveDepart(depart);
	}
	
	/**
	 * Called after each bulk sync; the single-row upserts do not call it.
	 */
	public void rebuildOrg(){
		departsList = null;
		staffMap = null;
		//用时会重加载。
	}
	
	/**
	 * Flat list with the root first, then every department in Seq order; the nesting is reached
	 * through each item's departs field.
	 */
	public List<TDepart> departsList(){//Org全体由TDepart嵌套表示
		if (departsList == null)
			loadCompanyDB();
		
		return departsList;
	}
	
	/**
	 * Keyed by globalkey; null under the same conditions as departsList().
	 */
	public Map<Long, TStaff> staffMap(){
		if (staffMap == null)
			loadCompanyDB();

		return staffMap;
	}

	/**
	 * Upserts the department and raises the high 16 bits of ver in one transaction, then saves the
	 * profile row. daoSession is used before insertOrUpdateADepart opens the database, so the
	 * company database must already be open.
	 */
	public void addADepartWithVerUp(TDepart depart){
		daoSession.getDatabase().beginTransaction();
		try {
			insertOrUpdateADepart(depart);
			
			//高16位版本号+1
			int bigVer = ver & 0xFFFF0000;
			bigVer = bigVer >> 16;
			bigVer++;
			bigVer &= 0x0000FFFF;
			bigVer = bigVer << 16;
			
			ver = (ver & 0x0000FFFF) | bigVer;
			
			saveToDiskBasic();
			
			daoSession.getDatabase().setTransactionSuccessful();
		} finally {
			daoSession.getDatabase().endTransaction();
		}
		
	}

	//排序时特殊处理
	public void editADepartWithVerUp(TDepart depart, boolean resort){
		// With resort, the parent is looked up through the company held by Login, its current
		// children are renumbered 1..n in list order, and the edited department goes last at n+1:
		// three children get 1, 2, 3 and the department 4. Without resort, or with no children
		// under the parent, seq becomes the department's own did.
		daoSession.getDatabase().beginTransaction();
		try {
			if (resort){
				TDepart parent = Login.instance().getCompany().queryADepart(depart.getFid());
				if (parent != null &&(parent.departs != null && parent.departs.size() > 0)){
					int seq = 0;
					for (int i = 0; i < parent.departs.size(); i++){
						TDepart child = parent.departs.get(i);
						if (child == null)
							continue;
						seq = i + 1;//New seq
						child.setSeq(seq);
					insertOrUpdateADepart(child);
				}
					//自已
					depart.setSeq(parent.departs.size() + 1);
					insertOrUpdateADepart(depart);
				} else {
					depart.setSeq(depart.getDid());
					insertOrUpdateADepart(depart);
				}
			}else{
				depart.setSeq(depart.getDid());
				insertOrUpdateADepart(depart);
			}
			
			//高16位版本号+1
			int bigVer = ver & 0xFFFF0000;
			bigVer = bigVer >> 16;
			bigVer++;
			bigVer &= 0x0000FFFF;
			bigVer = bigVer << 16;
			
			ver = (ver & 0x0000FFFF) | bigVer;
			
			saveToDiskBasic();
			
			daoSession.getDatabase().setTransactionSuccessful();
		} finally {
			daoSession.getDatabase().endTransaction();
		}
		
	}

	/**
	 * Saves a department list in its given order with seq = index + 1; null entries are skipped
	 * but still use an index, so [A, null, B] gives A seq 1 and B seq 3. One version bump covers
	 * the whole list.
	 */
	public void editADepartWithVerUp(List<TDepart> list) {
		daoSession.getDatabase().beginTransaction();
		try {
			if (list != null) {
				int size = list.size();
				int seq = 0;
				for (int i = 0; i < size; i++) {
					TDepart depart = list.get(i);
					if (depart == null)
						continue;
					seq = i + 1;
					depart.setSeq(seq);
					insertOrUpdateADepart(depart);
				}
			}

			int bigVer = ver & 0xFFFF0000;
			bigVer = bigVer >> 16;
			bigVer++;
			bigVer &= 0x0000FFFF;
			bigVer = bigVer << 16;

			ver = (ver & 0x0000FFFF) | bigVer;

			saveToDiskBasic();

			daoSession.getDatabase().setTransactionSuccessful();
		} finally {
			daoSession.getDatabase().endTransaction();
		}

	}
	
	/**
	 * Deletes the stored department with this did and bumps the high half of ver in the same
	 * transaction.
	 */
	public void removeADepartWithVerUp(TDepart depart){
		daoSession.getDatabase().beginTransaction();
		try {
			removeDepart(depart);
			
			//高16位版本号+1
			int bigVer = ver & 0xFFFF0000;
			bigVer = bigVer >> 16;
			bigVer++;
			bigVer &= 0x0000FFFF;
			bigVer = bigVer << 16;
			
			ver = (ver & 0x0000FFFF) | bigVer;
			
			saveToDiskBasic();
			
			daoSession.getDatabase().setTransactionSuccessful();
		} finally {
			daoSession.getDatabase().endTransaction();
		}		
	}
	
	/**
	 * Upserts a staff row and bumps the version; the body matches editAStaffWithVerUp.
	 */
	public void addAStaffWithVerUp(TStaff staff){
		daoSession.getDatabase().beginTransaction();
		try {
			insertOrUpdateAStaff(staff);
			
			//高16位版本号+1
			int bigVer = ver & 0xFFFF0000;
			bigVer = bigVer >> 16;
			bigVer++;
			bigVer &= 0x0000FFFF;
			bigVer = bigVer << 16;
			
			ver = (ver & 0x0000FFFF) | bigVer;
			
			saveToDiskBasic();
			
			daoSession.getDatabase().setTransactionSuccessful();
		} finally {
			daoSession.getDatabase().endTransaction();
		}		
	}
	
	public void editAStaffWithVerUp(TStaff staff){
		daoSession.getDatabase().beginTransaction();
		try {
			insertOrUpdateAStaff(staff);
			
			//高16位版本号+1
			int bigVer = ver & 0xFFFF0000;
			bigVer = bigVer >> 16;
			bigVer++;
			bigVer &= 0x0000FFFF;
			bigVer = bigVer << 16;
			
			ver = (ver & 0x0000FFFF) | bigVer;
			
			saveToDiskBasic();
			
			daoSession.getDatabase().setTransactionSuccessful();
		} finally {
			daoSession.getDatabase().endTransaction();
		}		
	}
	
	/**
	 * Removes by the staff did and bumps the version in one transaction.
	 */
	public void removeAStaffWithVerUp(TStaff staff){
		daoSession.getDatabase().beginTransaction();
		try {
			removeStaff(staff);
			
			//高16位版本号+1
			int bigVer = ver & 0xFFFF0000;
			bigVer = bigVer >> 16;
			bigVer++;
			bigVer &= 0x0000FFFF;
			bigVer = bigVer << 16;
			
			ver = (ver & 0x0000FFFF) | bigVer;
			
			saveToDiskBasic();
			
			daoSession.getDatabase().setTransactionSuccessful();
		} finally {
			daoSession.getDatabase().endTransaction();
		}		
	}
	
	
	/**
	 * Holder for one company search hit; globalkey is kept here as a string, unlike the long keys
	 * used elsewhere.
	 */
	public static class CompanySearchResult{ //公司查询结果
		public String comname;
		public long comid;
		public String globalkey;
		public String logo;
		
		public void fromBasicJson(JSONObject json){
			if (json == null)return;
			
			comname = json.optString("comname");
			comid = json.optLong("comid");
			globalkey = json.optString("globalkey");
			logo = json.optString("logo");
		}
	}
	
	/**
	 * Looks up by globalkey in the lazily loaded staffMap; null while comid is 0 or when the map
	 * cannot be built.
	 */
	public TStaff queryAStaff(long globalid){
		if (comid == 0)return null;
	
		Map<Long, TStaff> map = staffMap();
		if (map == null)return null;
		
		return map.get(globalid);
	}

	/**
	 * Linear search over the flat list, so nested departments are found too; the first match wins.
	 */
	public TDepart queryADepart(long did){
		if (comid == 0)return null;
		
		List<TDepart> list = departsList();
		if (list == null)return null;
		
		TDepart depart = null;
		
		for (TDepart item : list){
			if (item.getDid() == did){
				depart = item;
				break;
			}
		}
		
		return depart;
	}
	
	/**
	 * Finds a staff member's responsible person layer levels up. The staff fid is used as the did
	 * of their department, whose tag is split on commas, and index = parts - layer - 1 picks the
	 * ancestor: tag 1,5,9 with layer 0 picks 9, layer 1 picks 5, layer 3 gives -1 and null. That
	 * department's head is returned, or its assistant when the head is 0.
	 */
	public TStaff queryAChargerByStaff(long gk_staff, int layer){//层级
		if (comid == 0)return null;
		long gk_dest;
		
		Map<Long, TStaff> map = staffMap();
		if (map == null)return null;
		
		TStaff staff = map.get(gk_staff);
		if (staff == null)return null;
		if (staff.getFid() == 0)return null;
		
		int did = staff.getFid();
		//找上级部门
		List<TDepart> list = departsList();
		if (list == null)return null;
		
		TDepart depart = null;
		for (TDepart item : list){
			if (item.getDid() == did){
				depart = item;
				break;
			}
		}
		
		if (depart == null)return null;
		
		//按层级取上级部门
		String tag = depart.getTag();
		if (tag == null || tag.length() == 0)return null;
		
		String strs[] = tag.split(",");
		int index =0;
		index = strs.length - layer -1;
		if (index < 0)return null;
		
		String strel = strs[index];
		int didCur = Helper.string2int(strel);
		
		depart = null;
		for (TDepart item : list){
			if (item.getDid() == didCur){
				depart = item;
				break;
			}
		}
		
		if (depart == null)return null;
		
		//先返回部门负责人，再返回副责人
		gk_dest = depart.getGlobalkey();
		if (gk_dest == 0)
			gk_dest = depart.getAssistant();
		if (gk_dest == 0)
			return null;
		
		return map.get(gk_dest);
	}
	
	/*
     查询部门及其下级部门的全部成员globalkey，did为0时返回全部员工
	 */
	public List<Long> queryAllMembersOfADepart(long did){
		// Returns null while comid is 0, when the department is not found, or when departsList
		// cannot be built.
		if (comid == 0)return null;

		// staffMap is read directly below, so the cache is loaded first.
		if (staffMap == null)loadCompanyDB();
		List<Long> gkList = new ArrayList<Long>();
		
		//0 for all list and origin layer
		if (did == 0){
			for (TStaff staff: staffMap.values()){
				gkList.add(staff.getGlobalkey());
			}
			
			return gkList;
		}

		List<TDepart> listDep = departsList();
		if (listDep == null)return null;
		
		//find one
		TDepart depart = null;
		for (TDepart item : listDep){
			if (item.getDid() == did){
				depart = item;
				break;
			}
		}
		
		if (depart == null)return null;
		
		insertGk2NoDupList(depart.getGlobalkey(), gkList);
		insertGk2NoDupList(depart.getAssistant(), gkList);
		if (depart.staffs != null && depart.staffs.size() >0){
			for (TStaff staff : depart.staffs){
				insertGk2NoDupList(staff.getGlobalkey(), gkList);
			}
		}
		
		// The descendant prefix is the department's tag plus a dot and its did: tag 1 and did 4
		// give 1.4, and every department whose tag starts with it contributes head, assistant and
		// staff.
		String tag = depart.getTag();
		if (tag == null)tag="";
		tag += ("." + depart.getDid());
		
		for (TDepart depItem : listDep){
			if (depItem.getTag().startsWith(tag)){
				insertGk2NoDupList(depItem.getGlobalkey(), gkList);
				insertGk2NoDupList(depItem.getAssistant(), gkList);
				if (depItem.staffs != null && depItem.staffs.size() > 0){
					for (TStaff staff : depItem.staffs){
						insertGk2NoDupList(staff.getGlobalkey(), gkList);
					}
				}
			}
		}
		
		return gkList;
	}
	
	/**
	 * Linear scan keeps the list free of duplicates; ids of 0 or below are never added.
	 */
	private void insertGk2NoDupList(long gk2insert, List<Long> gkList){
		if (gkList == null || gk2insert <= 0)return;
		boolean bIsExist = false;
		for (Long gk : gkList){
			if (gk.longValue() == gk2insert){
				bIsExist = true;
				break;
			}
		}
		
		if (!bIsExist)
			gkList.add(gk2insert);
	}

	///////////////////////////////////////////////
	public static final int CT_COM = 1;
	public static final int CT_GOV = 2;
	public static final int CT_ORG = 3;
	
	/**
	 * Scale codes share the CS_ prefix with the certificate states below and their values overlap,
	 * e.g. CS_50 and CS_VERIFYING are both 1.
	 */
	public static final int CS_50 = 1;
	public static final int CS_150= 2;
	public static final int CS_500 = 3;
	public static final int CS_1000 = 4;
	public static final int CS_5000 = 5;
	public static final int CS_10000 = 6;
	public static final int CS_OTHER = 7;
	
	//status
	public static final int CS_NOT_VERIFIED = 0; //未认证的注册者（从注册至申请认证）
	public static final int CS_VERIFYING = 1;//申请为专业机构认证中
	public static final int CS_VERIFIED = 2;//专业机构已认证（暂为成为常规用户）
	
	/**
	 * Single-bit flags held in status; getCertStauts maps them to the CS_ certificate states.
	 */
	public static final int CSS_AUTHING = 0X00000001; //此时服务器把此公司的其它信息全收
	public static final int CSS_AUTHED = 0x00000002;
	public static final int CSS_LIMITED = 0x00000004;//权限上限普通员工
	
	//常用权限
	public static final int CA_SYSADMIN	= 0x00000001;//系统管理员	管理公司信息，人事信息等
	/**
	 * Each permission is a distinct single bit, so several can be combined in one mask.
	 */
	public static final int CA_COMINFO 	= 0x00000002;//公司资料管理员	修改公司注册信息
	public static final int CA_COMNOTICE = 0x00000200;//公司通知员	发布公司通知到员工
	public static final int CA_ORG  = 0x00000100;//组织架构管理员	维护组织
	public static final int CA_SIGNIN = 0x00000400;//签到审批与统计员
	public static final int CA_CHECKIN = 0x00000800;//签到员
	public static final int CA_SPTMPL = 0x00001000;//工作审批模板员
	
	//审批状态
	public static final int NS_CHECK_PENDING = 1;//待审
	public static final int NS_CHECKED = 2;//已审
	
	//员工在组织中类型
	public static final int OUT_STAFF = 0;//员工
	public static final int OUT_DEPART = 1;//部门
	public static final int OUT_COMPANY = 2;//公司
	
	//员工所处组织状态
	public static final int OSAS_NOTSTAFF = 0;//未加入组织，可以查询组织
	public static final int OSAS_STAFF = 1;//在组织中
	public static final int OSAS_ISAPPLYING = 2;//成申请组织
	public static final int OSAS_APPLYDENIED = 3;//申请被拒绝
	public static final int OSAS_INVITING = 4;//成邀请加入组织
	public static final int OSAS_INVITEDENIED = 5;//邀请被拒绝
	
	//各组织错误
public static final int CSS_ERROR_COMNAME = 0x00000100;//公司名不规范
/**
 * Each error code is a distinct single bit, though not declared in numeric order, so several can
 * be ORed into one value.
 */
public static final int CSS_ERROR_COMTYPE = 0X00000200;//公司类型未选
public static final int CSS_ERROR_OFFICE = 0x00000400;//公司注册经纬度未选
public static final int CSS_ERROR_AREA = 0x00001000;//公司主营区域未选
public static final int CSS_ERROR_FAREN = 0x00000800;//公司法人错误	
public static final int CSS_ERROR_ZZJGNO = 0X00002000;//组织号错误
public static final int CSS_ERROR_YYZZNO = 0x00004000;//营业执照号错误	
public static final int CSS_ERROR_SFZNO = 0x00010000;//法人身份证证号	
public static final int CSS_ERROR_URL_YYZZ = 0x00020000;//营业执照无效
public static final int CSS_ERROR_URL_ZZJG = 0x00040000;//组织号无效
public static final int CSS_ERROR_URL_SFZ = 0x00080000;//法人身份证无效
public static final int CSS_ERROR_URL_SQS = 0x00100000;//申请书无效，
//用户等于“代理人”而没有提供申请书而会产生此错误
public static final int CSS_ERROR_HANGYE = 0X00200000;//主营行业未选字段	
public static final int CSS_ERROR_APPLYER = 0x00008000;//代理人无效

	
	///////////////////////////////////////////////
	public boolean isCertificated(){
		// Only the CSS_AUTHED bit matters.
		return ((status & CSS_AUTHED) > 0);
	}
	
	public int getCertStauts(){
		// AUTHED wins over AUTHING: status 3 gives CS_VERIFIED, status 1 gives CS_VERIFYING, and 0
		// or only other bits give CS_NOT_VERIFIED.
		int authed = (status & CSS_AUTHED);
		int authing = (status & CSS_AUTHING);
		
		if (authed > 0)
			return CS_VERIFIED;
		
		if (authing > 0)
			return CS_VERIFYING;
		
		return CS_NOT_VERIFIED;
	}
	
	/**
	 * Static form for a status value not held in a Company instance.
	 */
	public static boolean isCertificated(int Status){
		return (Status & CSS_AUTHED) > 0;
	}

	/*
	 退出公司
	 */
	public void doExitCompany(){
		//确保数据库部件被初始化
		if (openHelper == null){
			// Requires a logged-in user with a non-zero comid: initDbHelp ignores 0, and the
			// session creation below needs openHelper.
			initDbHelp(Login.instance().curLoginUser.comid);
		}
		
		if (daoSession == null){
			daoMaster = new DaoMaster(openHelper.getWritableDatabase());
			daoSession = daoMaster.newSession();
		}
		
		// Wipes all three tables in one transaction, then detaches the company from Login, clears
		// the user's company, job and comid, and resets this profile; the org caches are not
		// cleared here.
		daoSession.getDatabase().beginTransaction();
		
		try {
			daoSession.getTDepartDao().deleteAll();
			daoSession.getTStaffDao().deleteAll();
			daoSession.getTBasicDao().deleteAll();
			daoSession.getDatabase().setTransactionSuccessful();
			
			//clear mem data
			Login.instance().setCompany(null);
			Login.instance().curLoginUser.company = "";
			Login.instance().curLoginUser.job = "";
			Login.instance().curLoginUser.comid = 0;
			initDefault();
		} finally {
			daoSession.getDatabase().endTransaction();
		}
		
	}
	
	public void saveToDisk(JSONObject data ) {

		
	}

}
