/*
 * Models one department node: its ids, parent id, order, name, tag and two long keys, plus public
 * lists of staff and child departments and a staff total. A node is filled from a JSON object by
 * fromJson, or copied from another node by setDepart through the copy constructors. initDefault
 * and safeGetATDepart give a node whose name is empty rather than null.
 */
package com.pelmevex.zozo.comdb.entity;

import java.util.List;

import org.json.JSONObject;

public class TDepart {
    private Long aid;
    private int did;
    private int fid;
    private int seq;
    private String name;
    private String tag;
    private long globalkey;
    private long assistant;

    /**
     * Set by code outside this class; fromJson never fills these three fields, and initDefault
     * resets them to null and 0.
     */
    public List<TStaff>  staffs;    //附属员工列表
    public List<TDepart> departs;   //附属部门列表
    public int  totalStaffs;        //附属员工总数(包含子部门员工)

    public boolean checkbox;

    public TDepart() {}

    public TDepart(Long aid) {
        this.aid = aid;
    }

    public TDepart(Long aid, int did, int fid, int seq, String name, String tag, long globalkey, long assistant) {
        this.aid = aid;
        this.did = did;
        this.fid = fid;
        this.seq = seq;
        this.name = name;
        this.tag = tag;
        this.globalkey = globalkey;
        this.assistant = assistant;
    }

    public Long getAid() {
        return this.aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public int getDid() {
        return this.did;
    }

    public void setDid(int did) {
        this.did = did;
    }

    public int getFid() {
        return this.fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public int getSeq() {
        return this.seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getGlobalkey() {
        return this.globalkey;
    }

    public void setGlobalkey(long globalkey) {
        this.globalkey = globalkey;
    }

    public long getAssistant() {
        return this.assistant;
    }

    public void setAssistant(long assistant) {
        this.assistant = assistant;
    }


    public boolean isCheckbox() {
        return checkbox;
    }

    public void setCheckbox(boolean checkbox) {
        this.checkbox = checkbox;
    }

    /**
     * Missing keys fall back to org.json defaults, "" for strings and 0 for numbers; aid, checkbox
     * and the lists keep whatever they held before.
     */
    public void fromJson(JSONObject jo) {
        if (jo == null) { //默认接口没有数据的情况
            initDefault();
            return ;
        }
        name       = jo.optString("name");
        tag        = jo.optString("tag");
        did        = jo.optInt("did");
        fid        = jo.optInt("fid");
        seq        = jo.optInt("seq");
        globalkey  = jo.optLong("globalkey");
        assistant = jo.optLong("assistant");
    }

    /**
     * Passes false to setDepart, so the staff and depart lists and totalStaffs are copied as well
     * as the scalar fields.
     */
    public TDepart(TDepart r) {
        setDepart(r, false);
    }

    public TDepart(TDepart r, boolean detail) {
        setDepart(r, detail);
    }

    /**
     * With simple true only the eight scalar fields are copied; otherwise the lists are also taken
     * over by reference, so both nodes then share and mutate the same List objects. checkbox is
     * never copied.
     */
    public void setDepart(TDepart db, boolean simple) { //简单的，仅仅为了组织关系，此类仅仅表示一个组织节点
        aid          = db.getAid();
        did          = db.getDid();
        fid          = db.getFid();
        seq          = db.getSeq();
        name         = db.getName();
        tag          = db.getTag();
        globalkey    = db.getGlobalkey();
        assistant    = db.getAssistant();
        if (! simple) {
            staffs     =  db.staffs;
            departs    =  db.departs;
            totalStaffs = db.totalStaffs;
        }
    }

    /**
     * Resets only name, the lists and totalStaffs; ids, tag, keys and checkbox keep their current
     * values.
     */
    public void initDefault() {
        name        = "";
        staffs      = null;
        departs     = null;
        totalStaffs = 0;
    }


    public static TDepart safeGetATDepart() {
        TDepart at = new TDepart();
        at.initDefault();
        return at;
    }
}
