/*
 * Holds one member's entry in a group room: identity keys, display text, permission and receive
 * settings, a time value, and the public l1end, l2end and l3end values. An entry is filled through
 * the full constructor, by copying another member, or from JSON with dataFromJson. initDefault
 * replaces the text fields with empty strings. getDispName prefers namecard over name when one is
 * set.
 */
package com.pelmevex.zozo.db.entity;

import org.json.JSONObject;

public class TRoomMember {

    private Long rid;
    private long globalkey;
    private long roomid;
    private String namecard;
    private String name;
    private String avatar;
    private int auth;
    private short rcvtype;
    private String company;
    private String job;
    private int time;
    /**
     * Public and outside the getter pattern. Only initDefault and dataFromJson set l1end, l2end
     * and l3end; neither the full constructor nor the copy constructor touches them.
     */
    public long l1end;
    public long l2end;
    public long l3end;

    public TRoomMember() {
    }

    public TRoomMember(Long rid) {
        this.rid = rid;
    }

    public TRoomMember(Long rid, long globalkey, long roomid, String namecard, String name, String avatar, int auth, short rcvtype, String company, String job, int time) {
        this.rid = rid;
        this.globalkey = globalkey;
        this.roomid = roomid;
        this.namecard = namecard;
        this.name = name;
        this.avatar = avatar;
        this.auth = auth;
        this.rcvtype = rcvtype;
        this.company = company;
        this.job = job;
        this.time = time;
    }

    public Long getRid() {
        return rid;
    }

    public void setRid(Long rid) {
        this.rid = rid;
    }

    public long getGlobalkey() {
        return globalkey;
    }

    public void setGlobalkey(long globalkey) {
        this.globalkey = globalkey;
    }

    public long getRoomid() {
        return roomid;
    }

    public void setRoomid(long roomid) {
        this.roomid = roomid;
    }

    public String getNamecard() {
        return namecard;
    }

    public void setNamecard(String namecard) {
        this.namecard = namecard;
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

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public short getRcvtype() {
        return rcvtype;
    }

    public void setRcvtype(short rcvtype) {
        this.rcvtype = rcvtype;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * Copies the eleven private fields; l1end, l2end and l3end are not copied and stay 0 in the
     * new object.
     */
    public TRoomMember(TRoomMember member) {
        rid = member.getRid();
        globalkey = member.getGlobalkey();
        roomid = member.getRoomid();
        namecard = member.getNamecard();
        name = member.getName();
        avatar = member.getAvatar();
        auth = member.getAuth();
        rcvtype = member.getRcvtype();
        company = member.getCompany();
        job = member.getJob();
        time = member.getTime();
    }

    /**
     * Resets only the text fields and the three end values; rid, globalkey, roomid, auth, rcvtype
     * and time keep their current values.
     */
    public void initDefault() {
        this.namecard = "";
        this.name = "";
        this.avatar = "";
        this.company = "";
        this.job = "";
        this.l1end = 0L;
        this.l2end = 0L;
        this.l3end = 0L;
    }

    /**
     * rid is cleared to null because the JSON carries no row id. Missing keys read as 0 or an
     * empty string from the opt getters, so partial JSON still leaves no text field null.
     */
    public void dataFromJson(JSONObject json) {
        rid = null;
        globalkey = json.optLong("globalkey");
        roomid = json.optLong("roomid");
        namecard = json.optString("namecard");
        name = json.optString("name");
        avatar = json.optString("avatar");
        auth = json.optInt("auth");
        // The short cast keeps only the low 16 bits, so an out-of-range rcvtype such as 65537
        // becomes 1.
        rcvtype = (short) json.optInt("rcvtype");
        company = json.optString("company");
        job = json.optString("job");
        time = json.optInt("time");
        l1end = json.optLong("l1end");
        l2end = json.optLong("l2end");
        l3end = json.optLong("l3end");
    }

    /**
     * Returns namecard when it is non-null and non-empty, and otherwise name, which is still null
     * if the object was never initialised. For example, namecard "" and name "abc" give "abc".
     */
    public String getDispName() {
        if (namecard != null && namecard.length() > 0) {
            return namecard;
        }
        return name;
    }
}
