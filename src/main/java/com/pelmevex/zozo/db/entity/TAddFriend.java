/*
 * Holds one friend-request record: the global keys of the two parties, the message id and text
 * with their state and dates, and the other party's name, avatar and phone. An object can come
 * from the full field constructor, a copy of another TAddFriend, a TMessage, or a JSON contact via
 * dataFromJson. dataFromJson fills in an outgoing request from the logged-in user. pbname is
 * outside the full field constructor and is carried only by the copy constructor and its setter.
 */
package com.pelmevex.zozo.db.entity;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.model.Login;

import org.json.JSONObject;

public class TAddFriend {

    /**
     * Nullable; the TMessage constructor and dataFromJson both reset it to null.
     */
    private Long fid;
    private long fromgk;
    private long togk;
    private long messageid;
    private short source;
    private short progress;
    private short dir;
    private String message;
    private String name;
    private String avatar;
    private String phone;
    private short msgstate;
    private long msgdate;
    private long bereadtime;
    //对方名称拼音首字母
    private  String pbname;
    public TAddFriend() {
    }

    public TAddFriend(Long fid) {
        this.fid = fid;
    }

    /**
     * Sets every field except pbname, which stays null.
     */
    public TAddFriend(Long fid, long fromgk, long togk, long messageid, short source, short progress, short dir, String message, String name, String avatar, String phone, short msgstate, long msgdate, long bereadtime) {
        this.fid = fid;
        this.fromgk = fromgk;
        this.togk = togk;
        this.messageid = messageid;
        this.source = source;
        this.progress = progress;
        this.dir = dir;
        this.message = message;
        this.name = name;
        this.avatar = avatar;
        this.phone = phone;
        this.msgstate = msgstate;
        this.msgdate = msgdate;
        this.bereadtime = bereadtime;
    }

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    public long getFromgk() {
        return fromgk;
    }

    public void setFromgk(long fromgk) {
        this.fromgk = fromgk;
    }

    public long getTogk() {
        return togk;
    }

    public void setTogk(long togk) {
        this.togk = togk;
    }

    public long getMessageid() {
        return messageid;
    }

    public void setMessageid(long messageid) {
        this.messageid = messageid;
    }

    public short getSource() {
        return source;
    }

    public void setSource(short source) {
        this.source = source;
    }

    public short getProgress() {
        return progress;
    }

    public void setProgress(short progress) {
        this.progress = progress;
    }

    public short getDir() {
        return dir;
    }

    public void setDir(short dir) {
        this.dir = dir;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public short getMsgstate() {
        return msgstate;
    }

    public void setMsgstate(short msgstate) {
        this.msgstate = msgstate;
    }

    public long getMsgdate() {
        return msgdate;
    }

    public void setMsgdate(long msgdate) {
        this.msgdate = msgdate;
    }

    public long getBereadtime() {
        return bereadtime;
    }

    public void setBereadtime(long bereadtime) {
        this.bereadtime = bereadtime;
    }

    public String getPbname() {
        return pbname;
    }

    public void setPbname(String pbname) {
        this.pbname = pbname;
    }

    /**
     * Copies field by field, including pbname, so both objects share the same immutable String
     * instances; a null msg throws NullPointerException.
     */
    public TAddFriend(TAddFriend msg){
        this.fid = msg.getFid();
        this.fromgk = msg.getFromgk();
        this.togk = msg.getTogk();
        this.messageid = msg.getMessageid();
        this.source = msg.getSource();
        this.progress = msg.getProgress();
        this.dir = msg.getDir();
        this.message = msg.getMessage();
        this.name = msg.getName();
        this.avatar = msg.getAvatar();
        this.phone = msg.getPhone();
        this.msgstate = msg.getMsgstate();
        this.msgdate = msg.getMsgdate();
        this.bereadtime = msg.getBereadtime();
        this.pbname = msg.getPbname();
    }

    /**
     * Takes the parties, message id, date, text, direction and state from the message. Source,
     * progress and bereadtime keep their default 0 and pbname stays null, while name, avatar and
     * phone are set to empty strings.
     */
    public TAddFriend(TMessage tMessage){
        this.fid = null;
        this.fromgk = tMessage.getFromgk();
        this.togk = tMessage.getTogk();
        this.messageid = tMessage.getMessageid();
        this.msgdate = tMessage.getMsgdate();
        this.message = tMessage.getMessage();
        this.dir = tMessage.getMsgdir();
        this.msgstate = tMessage.getMsgstate();
        this.name = "";
        this.avatar = "";
        this.phone = "";
    }

    public void dataFromJson(JSONObject obj){
        // Only the fields assigned below change; msgstate, msgdate, bereadtime and pbname keep
        // whatever values they already held.
        this.fid = null;
        // The JSON describes the other party, so its globalkey goes to togk. optLong gives 0 and
        // optString gives an empty string for a missing key, so a partial object does not throw.
        this.togk = obj.optLong("globalkey");
        this.name = obj.optString("name");
        this.avatar = obj.optString("avatar");
        this.phone = obj.optString("phone");

        this.dir = DBConst.MD_FROMME;
        this.messageid = 0;
        this.progress = DBConst.AFP_NOTBEGIN;
        this.source = DBConst.AFS_BYLOCAL_PHONE;
        // Reads the logged-in user's key from the Login singleton, so that instance must already
        // hold a globalkey when this runs.
        this.fromgk = Login.instance().globalkey;
        this.message = "";
    }

}
