/*
 * Models one staff member: ids, a parent department id fid, keys, an auth value, contact strings,
 * a hide flag and pinyin, plus afid and fidlist, which record the department ids the member
 * belongs under. fromJson or setStaff fill the record; anlyseFids then derives afid from fid and
 * clears fidlist. isParent and getFids read membership from fidlist when it is non-null and from
 * afid otherwise. Until anlyseFids or setStaff sets it, afid stays 0.
 */
package com.pelmevex.zozo.comdb.entity;

import com.pelmevex.zozo.common.Helper;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class TStaff implements Serializable{

    private Long    bid;
    private int     did;
    private int     fid;
    private long    globalkey;
    private long    auth;
    private String  name;
    private String  avatar;
    private String  zhiwu;
    private String  phone;
    private String  workid;
    private String  telephone;
    private boolean hide;
    private String  pinyin;

    public int			afid;
    public List<Integer> fidlist = null;

    public boolean checkbox;


    public TStaff() {
    }

    public TStaff (TStaff r) {
        setStaff(r, false);
    }

    public TStaff (TStaff r, boolean detail) {
        setStaff(r, detail);
    }

    public TStaff(Long bid) {
        this.bid = bid;
    }

    public TStaff(Long bid, int did, int fid, long globalkey, long auth, String name, String avatar, String zhiwu, String phone, String workid, String telephone, boolean hide, String pinyin) {
        this.bid = bid;
        this.did = did;
        this.fid = fid;
        this.globalkey = globalkey;
        this.auth = auth;
        this.name = name;
        this.avatar = avatar;
        this.zhiwu = zhiwu;
        this.phone = phone;
        this.workid = workid;
        this.telephone = telephone;
        this.hide = hide;
        this.pinyin = pinyin;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public int getDid() {
        return did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public long getGlobalkey() {
        return globalkey;
    }

    public void setGlobalkey(long globalkey) {
        this.globalkey = globalkey;
    }

    public long getAuth() {
        return auth;
    }

    public void setAuth(long auth) {
        this.auth = auth;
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

    public String getZhiwu() {
        return zhiwu;
    }

    public void setZhiwu(String zhiwu) {
        this.zhiwu = zhiwu;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getWorkid() {
        return workid;
    }

    public void setWorkid(String workid) {
        this.workid = workid;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public boolean getHide() {
        return this.hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public boolean isCheckbox() {
        return checkbox;
    }

    public void setCheckbox(boolean checkbox) {
        this.checkbox = checkbox;
    }

    /**
     * bid, afid, fidlist and checkbox are not read from JSON; missing keys give "" or 0 through
     * org.json's opt methods.
     */
    public void fromJson(JSONObject jo) {
        if (jo == null) { //默认接口没有数据的情况
            initDefault();
            return ;
        }
        name       = jo.optString("name");
        avatar     = jo.optString("avatar");
        zhiwu      = jo.optString("zhiwu");
        phone      = jo.optString("phone");
        workid 	   = jo.optString("workid");
        // The key read here is "telphone", not "telephone", so the JSON must use that spelling for
        // the value to arrive.
        telephone  = jo.optString("telphone");
        did 	   = jo.optInt("did");
        fid 	   = jo.optInt("fid");
        // Any positive number hides the staff: 1 gives true, while 0, a negative value or a
        // missing key give false.
        hide 	   = jo.optInt("hide") > 0;
        globalkey  = jo.optLong("globalkey");
        auth  = jo.optLong("auth");
        // pinyin is always reset to empty here, whatever the JSON holds.
        pinyin     = "";
    }

    /**
     * With detail true only the thirteen scalar fields are copied; false also copies afid and
     * takes fidlist by reference, so both objects share one list. checkbox is never copied.
     */
    public void setStaff(TStaff r, boolean detail) {
        bid 			= r.getBid();
        did 			= r.getDid();
        fid 			= r.getFid();
        globalkey       = r.getGlobalkey();
        auth            = r.getAuth();
        name  			= r.getName();
        avatar 			= r.getAvatar();
        zhiwu      		= r.getZhiwu();
        phone      		= r.getPhone();
        workid 			= r.getWorkid();
        telephone  		= r.getTelephone();
        hide 			= r.getHide();
        pinyin  		= r.getPinyin();

        if (! detail) {
            afid        = r.afid;
            fidlist 	= r.fidlist;
        }
    }

    /**
     * Leaves bid, did, fid, globalkey, auth and afid untouched; clearing fidlist makes membership
     * checks fall back to afid.
     */
    public void initDefault() {
        name    =   "";
        avatar  =   "";
        zhiwu   =   "";
        phone   =   "";
        workid  =   "";
        telephone = "";
        pinyin = "";
        hide   =   false;
        fidlist = null;
    }


    public static TStaff safeGetATStaff() {
        TStaff at = new TStaff();
        at.initDefault();
        return at;
    }

    /**
     * Passes the decimal text of fid to Helper.string2int and stores the result in afid; dropping
     * fidlist makes afid the single membership value.
     */
    public void anlyseFids() {
        afid = Helper.string2int("" + fid);
        fidlist = null;
    }

    /**
     * Example: with fidlist [3, 7], isParent(7) is true and isParent(5) is false; with fidlist
     * null and afid 5, isParent(5) is true. A non-null empty fidlist always gives false, even when
     * afid matches.
     */
    public boolean isParent(int fid) {
        boolean yes = false;
        if (fidlist != null) {
            for (int i = 0; i < fidlist.size(); i++) {
                if (fid == fidlist.get(i)) {
                    yes = true;
                    break;
                }
            }
        } else {
            if (afid == fid) yes = true;
        }
        return yes;
    }

    /**
     * Appends to the caller's list rather than replacing it, so values from earlier calls are kept
     * and duplicates are not removed; a null list is ignored.
     */
    public void getFids(List<Integer> fids) {
        if (fids == null) return;
        if (fidlist != null) {
            fids.addAll(fidlist);
        } else {
            fids.add(afid);
        }
    }

}
