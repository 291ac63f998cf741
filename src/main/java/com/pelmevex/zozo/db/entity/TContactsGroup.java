/*
 * Holds one contact group: a nullable object id, a group type, a name, a memo and a version. It is
 * built by the constructors or the copy constructor, or filled from server JSON by setGroupByJson.
 */
package com.pelmevex.zozo.db.entity;

import org.json.JSONObject;

public class TContactsGroup {

    private Long gid; // 对象ID
    private short gtype;//类型
    private String name;//名字
    private String memo;//记录
    private int  ver;

    public TContactsGroup() {
    }

    public TContactsGroup(Long gid){

        this.gid = gid;
    }

    public TContactsGroup(Long gid, short gtype, String name, String memo, int ver) {
        this.gid   = gid;
        this.gtype = gtype;
        this.name  = name;
        this.memo  = memo;
        this.ver   = ver;
    }

    public Long getGid() {
        return gid;
    }

    public void setGid(Long gid) {
        this.gid = gid;
    }

    public short getGtype() {
        return gtype;
    }

    public void setGtype(short gtype) {
        this.gtype = gtype;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    /**
     * Copies all five fields through the getters; the argument must be non-null.
     */
    public TContactsGroup(TContactsGroup group) {
        this.gid   = group.getGid();
        this.gtype = group.getGtype();
        this.name  = group.getName();
        this.memo  = group.getMemo();
        this.ver   = group.getVer();
    }

    /**
     * Reads gtype, name, memo and ver with opt getters, so missing keys give 0 or empty text. gid
     * is never touched, so parsing into an existing group keeps its id.
     */
    public void setGroupByJson(JSONObject json) {
        this.gtype  = (short)json.optInt("gtype");
        this.name   = json.optString("name");
        this.memo   = json.optString("memo");

        this.ver    = json.optInt("ver");
    }
}
