/*
 * Holds one contact's profile in local form: identity keys, names, grouping and type codes,
 * versions, business and personal details, location, and a few list-display flags. It can be
 * filled from five sources: the long constructor, another TContact through setContact, a User
 * through setContactByUser, full server JSON through setContactByJson, or the lighter
 * fromShortJson. These sources treat pinyin differently; it may be copied, set to empty text, set
 * to null, or computed from the name. The last three methods derive display and type information
 * from stored fields: the name to show, the blacklist flag and the low bits of ctype.
 */
package com.pelmevex.zozo.db.entity;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.common.pinyin.PinYin;
import com.pelmevex.zozo.model.User;

import org.json.JSONObject;

public class TContact {

    /**
     * Boxed so it can hold null; setContactByUser and setContactByJson set it to null, while
     * fromShortJson leaves it unchanged.
     */
    private Long bid; // 对象ID
    private long globalkey;//用户身份识别
    private long comid;    //对方的comid
    private String name;//名字
    private String avatar;//头像

    private String jxid;
    private String phone;
    private String memo;

    /**
     * Holds a type code together with flag bits: getRealCType keeps the low four bits, and
     * isInBlackList tests the DBConst.CT_BLACKLIST bits.
     */
    private short ctype;//联系人类型
    private short gtype;//分组类型
    private long ver;//版本号
    /**
     * Read from the JSON key subver in setContactByJson.
     */
    private long subVer;//扩展版本号
    /**
     * Read from the JSON key rights in setContactByJson.
     */
    private long auth;    //用于存储好友关系、以及好友状态，默认为0

    private String tags;  //标签
    private String companyname;  //公司名称id
    private String job;
    private String truename;
    private int grade;
    private int jifen;
    private long birth;
    private short sex;
    private int area;
    private int industry;
    private String memophone;//新加的好友图像
    private String supplys;//供应
    private String needs;//需求

    /**
     * setContactByJson always resets this to 0, and setContactByUser narrows the User's value with
     * an int cast.
     */
    private int tsave;
    /**
     * Not set by the long constructor. setContact copies it, setContactByUser sets it to empty
     * text, setContactByJson sets it to null, and fromShortJson computes it from name.
     */
    private String pinyin;

    private String email;
    private String telephone;
    private String website;

    private String interest;
    private int  hometown_area;//家乡
    private double latitude;
    private double longitude;
    public long locationtime;

    private String hometown;
    private String school;  //学校的id
    private String dialect;//方言
    private String emotionn;  // 情感状态

    /**
     * bussp, seemc, seemp and stch are filled by no method in this class, and setContact does not
     * copy them; status is copied and is read from JSON.
     */
    public String bussp;//获取好友列表  所需要的
    public int  status;
    public String seemc;//是否看过好友名片
    public String seemp;//是否看过好友图像
    public int stch;  //表示红包是否可抢 0已抢过或不能抢，1 可抢，2正在抢

    public TContact() {
    }

    public TContact(Long bid){

        this.bid = bid;
    }

    /**
     * Sets the stored columns in argument order; pinyin, email, telephone, website, interest,
     * hometown_area, latitude, longitude, locationtime and the public flag fields keep their Java
     * defaults.
     */
    public TContact(Long bid, long globalkey, long comid, String name, String avatar,
                    String jxid, String phone, String memo, short ctype, short gtype,
                    long ver, long subVer,long auth,String tags, String companyname, String job,
                    String truename, int grade, int jifen, long birth, short sex,
                    int area, int industry,String memophone,
                    String supplys,String needs,int tsave,
                    String hometown,String dialect,String school,String emotionn) {
        this.bid         =bid;
        this.globalkey   =globalkey;
        this.comid       =comid;
        this.name        =name;
        this.avatar      =avatar;
        this.jxid        =jxid;

        this.phone       =phone;
        this.memo        =memo;
        this.ctype       =ctype;
        this.gtype       =gtype;
        this.ver         =ver;
        this.subVer      =subVer;
        this.auth        =auth;

        this.tags        =tags;
        this.companyname =companyname;
        this.job         =job;
        this.truename    =truename;
        this.grade       =grade;
        this.jifen       =jifen;
        this.birth       =birth;
        this.sex         =sex;
        this.area        =area;
        this.industry    =industry;
        this.memophone   =memophone;
        this.supplys     =supplys;
        this.needs       =needs;

        this.tsave       =tsave;
        this.hometown    =hometown;
        this.dialect     =dialect;
        this.school      =school;
        this.emotionn    =emotionn;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public long getGlobalkey() {
        return globalkey;
    }

    public void setGlobalkey(long globalkey) {
        this.globalkey = globalkey;
    }

    public long getComid() {
        return comid;
    }

    public void setComid(long comid) {
        this.comid = comid;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getJxid() {
        return jxid;
    }

    public void setJxid(String jxid) {
        this.jxid = jxid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public short getCtype() {
        return ctype;
    }

    public void setCtype(short ctype) {
        this.ctype = ctype;
    }

    public short getGtype() {
        return gtype;
    }

    public void setGtype(short gtype) {
        this.gtype = gtype;
    }

    public long getVer() {
        return ver;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    public long getSubVer() {
        return subVer;
    }

    public void setSubVer(long subVer) {
        this.subVer = subVer;
    }

    public long getAuth() {
        return auth;
    }

    public void setAuth(long auth) {
        this.auth = auth;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getJifen() {
        return jifen;
    }

    public void setJifen(int jifen) {
        this.jifen = jifen;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public short getSex() {
        return sex;
    }

    public void setSex(short sex) {
        this.sex = sex;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public int getIndustry() {
        return industry;
    }

    public void setIndustry(int industry) {
        this.industry = industry;
    }

    public String getMemophone() {
        return memophone;
    }

    public void setMemophone(String memophone) {
        this.memophone = memophone;
    }

    public String getSupplys() {
        return supplys;
    }

    public void setSupplys(String supplys) {
        this.supplys = supplys;
    }

    public String getNeeds() {
        return needs;
    }

    public void setNeeds(String needs) {
        this.needs = needs;
    }

    public int getTsave() {
        return tsave;
    }

    public void setTsave(int tsave) {
        this.tsave = tsave;
    }


    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getDialect() {
        return dialect;
    }

    public void setDialect(String dialect) {
        this.dialect = dialect;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getEmotionn() {
        return emotionn;
    }

    public void setEmotionn(String emotionn) {
        this.emotionn = emotionn;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public int getHometown_area() {
        return hometown_area;
    }

    public void setHometown_area(int hometown_area) {
        this.hometown_area = hometown_area;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getLocationtime() {
        return locationtime;
    }

    public void setLocationtime(long locationtime) {
        this.locationtime = locationtime;
    }

    /**
     * Delegates to setContact, so a field added there is copied here as well.
     */
    public TContact(TContact contact) {
        setContact(contact);
    }

    /**
     * Overwrites this object with another contact's values, bid included. Most fields are read
     * through getters; hometown, school, dialect, emotionn and status are read directly from the
     * fields. The argument must be non-null. bussp, seemc, seemp and stch keep this object's own
     * values.
     */
    public void setContact(TContact contact){
        this.bid          = contact.getBid();
        this.globalkey    = contact.getGlobalkey();
        this.comid        = contact.getComid();
        this.name         = contact.getName();
        this.avatar       = contact.getAvatar();
        this.jxid         = contact.getJxid();

        this.phone        = contact.getPhone();
        this.memo         = contact.getMemo();
        this.ctype        = contact.getCtype();
        this.gtype        = contact.getGtype();
        this.ver          = contact.getVer();
        this.subVer       = contact.getSubVer();
        this.auth         = contact.getAuth();

        this.tags         = contact.getTags();
        this.companyname  = contact.getCompanyname();
        this.job          = contact.getJob();
        this.truename     = contact.getTruename();
        this.grade        = contact.getGrade();
        this.jifen        = contact.getJifen();
        this.birth        = contact.getBirth();
        this.sex          = contact.getSex();
        this.area         = contact.getArea();
        this.industry     = contact.getIndustry();
        this.memophone    = contact.getMemophone();
        this.supplys      = contact.getSupplys();
        this.needs        = contact.getNeeds();

        this.tsave        = contact.getTsave();
        this.pinyin       = contact.getPinyin();
        this.email        = contact.getEmail();
        this.telephone    = contact.getTelephone();
        this.website      = contact.getWebsite();
        this.interest     = contact.getInterest();
        this.hometown_area= contact.getHometown_area();
        this.latitude     = contact.getLatitude();
        this.longitude    = contact.getLongitude();
        this.locationtime = contact.getLocationtime();

        this.hometown     = contact.hometown;
        this.school       = contact.school;
        this.dialect      = contact.dialect;
        this.emotionn     = contact.emotionn;
        this.status       = contact.status;
    }

    /**
     * Maps a User onto this contact. Three fields are renamed on the way: company becomes
     * companyname, birthday becomes birth, and location becomes area. bid becomes null, and pinyin
     * becomes empty text instead of being derived from the name.
     */
    public void setContactByUser(User user) {
        this.bid          = null;
        this.globalkey    = user.globalkey;
        this.comid        = user.comid;
        this.name         = user.name;
        this.avatar       = user.avatar;
        this.jxid         = user.jxid;

        this.phone        = user.phone;
        this.memo         = user.memo;
        this.ctype        = user.ctype;
        this.gtype        = user.gtype;
        this.ver          = user.ver;
        this.subVer       = user.subVer;
        this.auth         = user.auth;

        this.tags         = user.tags;
        this.companyname  = user.company;
        this.job          = user.job;
        this.truename     = user.truename;
        this.grade        = user.grade;
        this.jifen        = user.jifen;
        this.birth        = user.birthday;
        this.sex          = user.sex;
        this.area         = user.location;
        this.industry     = user.industry;
        this.memophone    = user.memophone;
        this.supplys      = user.supplys;
        this.needs        = user.needs;

        this.tsave        = (int) user.tsave;
        this.pinyin       = "";
        this.email        = user.email;
        this.telephone    = user.telephone;
        this.website      = user.website;
        this.interest     = user.interest;
        this.hometown_area= user.hometown_area;
        this.latitude     = user.latitude;
        this.longitude    = user.longitude;
        this.locationtime = user.locationtime;
        this.emotionn     = user.emotionn;
        this.hometown     = user.hometown;
        this.dialect      = user.dialect;
        this.school       = user.school;
        this.status       = user.status;
    }

    /**
     * Parses a full contact from server JSON. A null object returns at once and leaves every field
     * as it was. Missing keys give 0 or empty text through the opt getters. Several keys differ
     * from the field names: subver, rights, sign, comname, degree, hangye, telphone, hometownarea,
     * date, college and emotion.
     */
    public void setContactByJson(JSONObject json) {
        if (json == null)
            return;

        this.bid       = null;
        this.globalkey = json.optLong("globalkey");
        this.comid     = json.optLong("comid");
        this.name      = json.optString("name");
        this.avatar    = json.optString("avatar");
        this.jxid      = json.optString("jxid");

        this.phone     = json.optString("phone");
        this.memo      = json.optString("memo");
        // The short casts keep only the low 16 bits, so a JSON value of 70000 would be stored as
        // 4464.
        this.ctype     = (short)json.optInt("ctype");
        this.gtype     = (short)json.optInt("gtype");
        this.ver       = json.optLong("ver");
        this.subVer    = json.optLong("subver");
        this.auth      = json.optLong("rights");

        this.tags        = json.optString("sign");  //标签
        this.companyname = json.optString("comname");  //公司id
        this.job         = json.optString("job");  //职位id
        this.truename    = json.optString("truename"); //姓名
        this.grade       = json.optInt("degree"); //等级
        this.jifen       = json.optInt("jifen");    //积分
        this.birth       = json.optLong("birth");  //birthday
        this.sex         = (short)json.optInt("sex");    //性别
        this.area        = json.optInt("area");  //地区
        this.industry    = json.optInt("hangye");  //行业
        this.memophone   = json.optString("memophone");  //图像id
        this.supplys     = json.optString("supplys");
        this.needs       = json.optString("needs");

        this.tsave       =0;//short ，1添加联系人 0移除联系人
        // Left null here, unlike fromShortJson, which derives it from the name.
        this.pinyin      = null;
        this.email       = json.optString("email");
        this.telephone   = json.optString("telphone");
        this.website     = json.optString("website");
        this.interest    = json.optString("interest");
        this.hometown_area=json.optInt("hometownarea");
        // optDouble returns NaN for a missing key, so absent coordinates become NaN, not 0.
        this.latitude     = json.optDouble("latitude");
        this.longitude    = json.optDouble("longitude");
        this.locationtime = json.optLong("date");

        this.hometown    = json.optString("hometown");
        this.dialect     = json.optString("dialect");
        this.school      = json.optString("college");
        this.emotionn    = json.optString("emotion");
        this.status      = json.optInt("status");
    }

    /**
     * Fills a contact from a short JSON form that carries only globalkey, name, avatar, ctype and
     * phone. ver is reset to 0 and the other text fields become empty text. pinyin is computed
     * after name is assigned, so that step has to stay below the name line. bid, the numeric
     * profile fields, email, telephone, website, interest, the coordinates and the flag fields
     * keep their previous values. The JSON object must be non-null.
     */
    public void fromShortJson(JSONObject json) {
        this.globalkey = json.optLong("globalkey");
        this.name      = json.optString("name");
        this.avatar    = json.optString("avatar");
        this.ctype     = (short)json.optInt("ctype");
        this.phone     = json.optString("phone");

        this.ver         = 0;
        this.pinyin      = PinYin.getPinyin(this.name);
        this.jxid        = "";
        this.memo        = "";
        this.tags        = "";  //标签
        this.companyname = "";  //公司id
        this.job         = "";  //职位id
        this.truename    = ""; //姓名
        this.memophone   = "";  //图像id
        this.supplys     = "";
        this.needs       = "";
        this.hometown    = "";
        this.emotionn    = "";
        this.school      = "";
        this.dialect     = "";
    }



    //获取显示名称
    public String getDispName() {
        // Prefers memo when it is non-null and non-empty, otherwise returns name. For example,
        // memo "" with name "A" returns "A", and memo "B" returns "B".
        return  ( this.memo!=null && this.memo.length()>0 ) ? this.memo : this.name;
    }

    /**
     * True when ctype shares any bit with DBConst.CT_BLACKLIST; the other bits of ctype do not
     * affect the result.
     */
    public boolean isInBlackList() {
        return (this.ctype & DBConst.CT_BLACKLIST)>0;
    }

    /**
     * Keeps only the low four bits of ctype and drops any flag bits above them; for example, 0x13
     * gives 3.
     */
    public short getRealCType() {
        return (short)(this.ctype & 0xF);
    }
}
