/*
 * User profile model with four fill paths: basicFromJson for a full profile, fromTweetJson for the
 * few author fields inside a post, userFromTContact for a stored contact, and userFromUser for
 * another User. toJson writes the profile back out. initDefault sets strings to "" and numbers to
 * 0, except canaddfriend, which starts at 1. basicFromJson and toJson use key names that differ
 * from some field names, e.g. tags ↔ "sign", company ↔ "comname", industry ↔ "hangye", school ↔
 * "college", auth ↔ "rights".
 */
package com.pelmevex.zozo.model;

import android.util.Log;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.db.entity.TContact;
import com.pelmevex.zozo.manager.WebMgr;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

	private static String TAG = "User";
	public User() {
		initDefault();
	}

	/**
	 * A null source gives the same defaults as the no-argument constructor instead of failing.
	 */
	public User(User src) {
		if (src == null) {
			initDefault();
			return;
		}

		userFromUser(src);
	}

	public User(TContact src) {
		if (src == null) {
			initDefault();
			return;
		}

		userFromTContact(src);
	}

	/**
	 * Public, so a caller can reset an existing object; tsave is not reset here.
	 */
	public void initDefault() {
		name = "";
		avatar = "";
		globalkey = 0;
		memo = "";
		ctype = 0;
		gtype = 0;
		phone = "";

		comid = 0;
		jxid = "";

		ver = 0;
		subVer = 0;
		auth = 0;

		tags = "";
		company = "";
		emotionn = "";
		job = "";
		truename = "";
		grade = 0;
		jifen = 0;
		birthday = 0;
		sex = 0;
		location = 0;

		industry = 0;
		email = "";
		supplys = "";
		needs = "";
		telephone = "";
		website = "";
		interest = "";
		school = "";
		emotionn = "";
		hometown_area = 0;
		hometown = "";
		dialect = "";

		memophone = "";
		latitude = 0;
		longitude = 0;
		locationtime = 0;
		
		seemc = "";
		seemp = "";
		bussp = "";
		status = 0;
		canaddfriend = 1;
		pyqcover = "";
	}

	/**基本信息
	 */
	public void basicFromJson(JSONObject json) {
		if (json == null)
			return;

		name = json.optString("name");
		avatar = json.optString("avatar");
		pyqcover = json.optString("pyqcover");
		globalkey = json.optLong("globalkey");
		memo = json.optString("memo");
		// Narrowed to short, so values outside -32768..32767 wrap, e.g. 40000 becomes 40000 −
		// 65536 = -25536.
		ctype = (short) json.optInt("ctype");
		gtype = (short) json.optInt("gtype");
		phone = json.optString("phone");

		comid = json.optLong("comid");
		jxid = json.optString("jxid");

		ver = json.optLong("ver");
		subVer = json.optLong("subver");
		auth = json.optLong("rights");

		tags = json.optString("sign");
		company = json.optString("comname");
		job = json.optString("job");
		truename = json.optString("truename");
		grade = json.optInt("degree");
		jifen = json.optInt("jifen");
		birthday = json.optLong("birth");
		sex = (short) json.optInt("sex");
		location = json.optInt("area");

		industry = json.optInt("hangye");
		email = json.optString("email");
		supplys = json.optString("supplys");
		needs = json.optString("needs");
		telephone = json.optString("telphone");
		website = json.optString("website");
		interest = json.optString("interest");

		hometown_area = json.optInt("hometownarea");
		hometown = json.optString("hometown");
		dialect = json.optString("dialect");
		school = json.optString("college");
		emotionn = json.optString("emotion");

		memophone = json.optString("memophone");
		// optDouble returns NaN for a missing key, so absent coordinates become NaN, not 0.
		latitude = json.optDouble("latitude");
		longitude = json.optDouble("longitude");
		locationtime = json.optLong("date");

		status = json.optInt("status");
		canaddfriend = json.optInt("canaddfriend");
		// Runs last, so the logged-in user's own record is marked CT_ME whatever ctype the server
		// sent.
		if (globalkey == Login.instance().globalkey) {
			ctype = DBConst.CT_ME; // 我的
		}
	}

	/**
	 * Updates only name, avatar, pyqcover and globalkey. name and globalkey are always
	 * overwritten, to "" or 0 when absent. avatar and pyqcover change only when the JSON has a
	 * non-empty value, and then to the path built by WebMgr.composeAvatarPath.
	 */
	public void fromTweetJson(JSONObject json) {
		if (json == null)
			return;

		name = json.optString("name");
		String owner_avatar = json.optString("avatar");
		if(owner_avatar.length()>0){
			avatar = WebMgr.composeAvatarPath(owner_avatar);
		}
		String cover_from_userBean = json.optString("pyqcover");
		if(cover_from_userBean.length()>0){
			Log.e(TAG, "cover_from_userBean: " + cover_from_userBean);
			pyqcover = WebMgr.composeAvatarPath(cover_from_userBean);
		}
		globalkey = json.optLong("globalkey");
	}

	/**
	 * Expects a non-null src; the TContact constructor checks for null before calling.
	 * canaddfriend is set to 1 instead of copied, and pyqcover and tsave keep their current
	 * values.
	 */
	public void userFromTContact(TContact src) {
		name = src.getName();
		avatar = src.getAvatar();
		globalkey = src.getGlobalkey();
		memo = src.getMemo();
		ctype = src.getCtype();
		gtype = src.getGtype();
		phone = src.getPhone();

		comid = src.getComid();
		jxid = src.getJxid();

		ver = src.getVer();
		subVer = src.getSubVer();
		auth = src.getAuth();

		tags = src.getTags();
		company = src.getCompanyname();
		job = src.getJob();
		truename = src.getTruename();
		grade = src.getGrade();
		jifen = src.getJifen();
		birthday = src.getBirth();
		sex = src.getSex();
		location = src.getArea();

		industry = src.getIndustry();
		email = src.getEmail();
		supplys = src.getSupplys();
		needs = src.getNeeds();
		telephone = src.getTelephone();
		website = src.getWebsite();
		interest = src.getInterest();

		hometown_area = src.getHometown_area();
		hometown = src.getHometown();
		school = src.getSchool();
		dialect = src.getDialect();
		emotionn = src.getEmotionn();

		memophone = src.getMemophone();
		latitude = src.getLatitude();
		longitude = src.getLongitude();
		locationtime = src.getLocationtime();
		
		seemc = src.seemc;
		seemp = src.seemp;
		bussp = src.bussp;
		status = src.status;
		canaddfriend = 1;
	}

	/**
	 * Copies the listed fields; pyqcover and tsave are not copied and keep their current values.
	 */
	public void userFromUser(User user) {
		if (user == null)
			return;

		name = user.name;
		avatar = user.avatar;
		globalkey = user.globalkey;
		memo = user.memo;
		ctype = user.ctype;
		gtype = user.gtype;
		phone = user.phone;

		comid = user.comid;
		jxid = user.jxid;

		ver = user.ver;
		subVer = user.subVer;
		auth = user.auth;

		tags = user.tags;
		company = user.company;
		job = user.job;
		truename = user.truename;
		grade = user.grade;
		jifen = user.jifen;
		birthday = user.birthday;
		sex = user.sex;
		location = user.location;

		industry = user.industry;
		email = user.email;
		supplys = user.supplys;
		needs = user.needs;
		telephone = user.telephone;
		website = user.website;
		interest = user.interest;
		emotionn = user.emotionn;
		school = user.school;
		
		hometown_area = user.hometown_area;
		hometown = user.hometown;
		dialect = user.dialect;

		memophone = user.memophone;
		latitude = user.latitude;
		longitude = user.longitude;
		locationtime = user.locationtime;

		seemc = user.seemc;
		seemp = user.seemp;
		bussp = user.bussp;
		status = user.status;
		canaddfriend = user.canaddfriend;
	}

	/**
	 * Writes most of the keys basicFromJson reads, but leaves out pyqcover and canaddfriend;
	 * seemc, seemp, bussp and tsave are not written either. put throws JSONException for a NaN or
	 * infinite latitude or longitude.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", name);
		json.put("avatar", avatar);
		json.put("globalkey", globalkey);

		json.put("memo", memo);
		json.put("ctype", ctype);
		json.put("gtype", gtype);
		json.put("phone", phone);

		json.put("comid", comid);
		json.put("jxid", jxid);

		json.put("ver", ver);
		json.put("subver", subVer);
		json.put("rights", auth);

		json.put("sign", tags);
		json.put("comname", company);
		json.put("job", job);
		json.put("truename", truename);
		json.put("degree", grade);
		json.put("jifen", jifen);
		json.put("birth", birthday);
		json.put("sex", sex);
		json.put("area", location);

		json.put("hangye", industry);
		json.put("email", email);
		json.put("supplys", supplys);
		json.put("needs", needs);
		json.put("telphone", telephone);
		json.put("website", website);
		json.put("interest", interest);

		json.put("hometownarea", hometown_area);
		json.put("hometown", hometown);
		json.put("dialect", dialect);

		json.put("memophone", memophone);
		json.put("latitude", latitude);
		json.put("longitude", longitude);
		json.put("date", locationtime);

		json.put("college", school);
		json.put("emotion", emotionn);

		json.put("status", status);

		return json;
	}

	/**
	 * Prefers the non-empty memo over name, e.g. memo "" and name "abc" give "abc"; a null memo
	 * also falls back to name.
	 */
	public String getDispName() {
		if (memo != null && memo.length() > 0) {
			return memo;
		}

		return name;
	}

	public static User userWithGlobalKey(long globalKey) {
		User user = new User();
		user.globalkey = globalKey;

		return user;
	}

	public String name; // 账号名称
	public String avatar; // 头像

	/**
	 * Matched against Login.instance().globalkey in basicFromJson and Tweet.Comment.isMy to detect
	 * the current user.
	 */
	public long globalkey; // 账号ID
	public String memo; // 好友备注
	public short ctype; // 账号类型
	public short gtype; // 群成员类型

	public String phone; // 电话号码

	public long comid; // 机构ID
	public String jxid; // 机构语音ID
	public String company; // 所在机构
	public long ver; // 版本号
	public long subVer; // 子版本号
	public long auth; // 权限
	public String tags; // 个性签名
	public String truename; // 真实姓名
	public int grade; // 等级
	public int jifen; // 积分
	public long birthday; // 生日
	public short sex; // 性别
	public int location;// 地区
	public int industry;// 行业

	public String job; // 职业

	public String memophone; // 备注手机号

	public String interest; // 兴趣爱好

	public String email; // 邮箱

	public String supplys; // 供应
	public String needs; // 需求
	public String telephone; // 电话号码

	public String website; // 主页

	public int hometown_area; // 家乡地区
	public String hometown; // 家乡详细地址

	public String school; // 毕业院校
	public String dialect; // 方言版本
	public String emotionn; // 情感

	public double latitude; // 纬度
	public double longitude; // 经度
	public long locationtime; // 上次定位时间

	public long tsave; // 资料保存时间

	public String seemc; // 可见机构
	public String seemp; // 可见个人
	public String bussp; // 不可见机构
	public int status;
	/**
	 * Starts at 1 in initDefault and userFromTContact, while basicFromJson overwrites it with 0
	 * when the key is missing.
	 */
	public int canaddfriend;
	public String pyqcover;// 朋友圈背景网址
}
