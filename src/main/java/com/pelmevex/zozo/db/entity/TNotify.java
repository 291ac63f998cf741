/*
 * Holds a notification record with the same message fields as TMessage except sid, keyed by a
 * nullable nid instead of mid. TNotify(TMessage) turns a message into a notification, and
 * TMessage(TNotify) converts back. A round trip therefore keeps the content but leaves the rebuilt
 * message with mid and sid set to 0.
 */
package com.pelmevex.zozo.db.entity;

public class TNotify{

    /**
     * Boxed id; both the no-arg constructor and the TMessage constructor leave it null.
     */
    private Long nid;
    private long cid;
    private long messageid;
    private long fromgk;
    private long togk;
    private short chattype;
    private short msgstate;
    private short msgdir;
    private String message;
    private short msgtype;
    private short control;
    private long msgdate;
    private long bereadtime;

    public TNotify() {
    }

    public TNotify(Long nid) {
        this.nid = nid;
    }

    /**
     * Same parameter order as TMessage's full constructor with sid removed, so arguments can be
     * passed across in matching positions.
     */
    public TNotify(Long nid, long cid, long messageid, long fromgk, long togk, short chattype, short msgstate, short msgdir, String message, short msgtype, short control, long msgdate, long bereadtime) {
        this.nid = nid;
        this.cid = cid;
        this.messageid = messageid;
        this.fromgk = fromgk;
        this.togk = togk;
        this.chattype = chattype;
        this.msgstate = msgstate;
        this.msgdir = msgdir;
        this.message = message;
        this.msgtype = msgtype;
        this.control = control;
        this.msgdate = msgdate;
        this.bereadtime = bereadtime;
    }

    public Long getNid() {
        return nid;
    }

    public void setNid(Long nid) {
        this.nid = nid;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public long getMessageid() {
        return messageid;
    }

    public void setMessageid(long messageid) {
        this.messageid = messageid;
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

    public short getChattype() {
        return chattype;
    }

    public void setChattype(short chattype) {
        this.chattype = chattype;
    }

    public short getMsgstate() {
        return msgstate;
    }

    public void setMsgstate(short msgstate) {
        this.msgstate = msgstate;
    }

    public short getMsgdir() {
        return msgdir;
    }

    public void setMsgdir(short msgdir) {
        this.msgdir = msgdir;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public short getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(short msgtype) {
        this.msgtype = msgtype;
    }

    public short getControl() {
        return control;
    }

    public void setControl(short control) {
        this.control = control;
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

    /**
     * Copies every message field except mid and sid, which TNotify does not store. nid is set to
     * null, so the new notification starts without an id of its own.
     */
    public TNotify(TMessage msg){
        nid = null;
        cid = msg.getCid();
        messageid = msg.getMessageid();
        fromgk = msg.getFromgk();
        togk = msg.getTogk();
        chattype = msg.getChattype();
        msgstate = msg.getMsgstate();
        msgdir = msg.getMsgdir();
        message = msg.getMessage();
        msgtype = msg.getMsgtype();
        control = msg.getControl();
        msgdate = msg.getMsgdate();
        bereadtime = msg.getBereadtime();
    }

}
