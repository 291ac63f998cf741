/*
 * Holds one chat message row and builds it from several sources: field-by-field constructors, a
 * copy of another TMessage, a TNotify, or offline-message JSON. fromOfflineMsg decodes a
 * one-to-one or system message. It maps the JSON type code to a msgtype and chattype pair, and for
 * codes 'N', 'L' and 'M' it also reads the first character of msg. fromRoomOfflineMsg does the
 * same for group messages and stores the room id in togk. chatWith and isMyMessage then read
 * chattype, msgdir, fromgk and togk, so those four fields must be filled before either is called.
 */
package com.pelmevex.zozo.db.entity;

import android.util.Log;

import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.model.Login;

import org.json.JSONObject;

public class TMessage {
    /**
     * Boxed so it can be null: the no-arg constructor leaves it null, while building from a
     * TNotify sets it to 0.
     */
    private Long mid;
    private long cid;
    private long sid;
    private long messageid;
    private long fromgk;
    private long togk;
    /**
     * chattype, msgstate, msgtype and msgdir hold DBConst codes; chattype together with msgdir
     * decides what chatWith returns.
     */
    private short chattype;
    private short msgstate;
    private short msgtype;
    private short msgdir;
    private String message;
    private short control;
    private long msgdate;
    private long bereadtime;

    /**
     * Leaves every field at its default, including a null mid; the rest must come from setters or
     * from one of the from*Msg methods.
     */
    public TMessage() {
    }

    public TMessage(Long mid) {
        this.mid = mid;
    }

    /**
     * Parameters are not in field-declaration order: msgdir comes before message and msgtype, so
     * positional callers must follow this list rather than the declarations.
     */
    public TMessage(Long mid, long cid, long sid, long messageid, long fromgk,
                    long togk, short chattype, short msgstate, short msgdir,
                    String message, short msgtype, short control, long msgdate, long bereadtime) {
        this.mid = mid;
        this.cid = cid;
        this.sid = sid;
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

    public Long getMid() {
        return mid;
    }

    public void setMid(Long mid) {
        this.mid = mid;
    }

    public long getCid() {
        return cid;
    }

    public void setCid(long cid) {
        this.cid = cid;
    }

    public long getSid() {
        return sid;
    }

    public void setSid(long sid) {
        this.sid = sid;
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
     * Copies all fourteen fields, sid last; message shares the same String reference, which is
     * harmless because String is immutable.
     */
    public TMessage(TMessage other) {
        mid = other.getMid();
        cid = other.getCid();
        messageid = other.getMessageid();
        fromgk = other.getFromgk();
        togk = other.getTogk();

        msgdate = other.getMsgdate();
        bereadtime = other.getBereadtime();
        message = other.getMessage();
        chattype = other.getChattype();
        msgstate = other.getMsgstate();
        msgtype = other.getMsgtype();
        msgdir = other.getMsgdir();
        control = other.getControl();
        sid = other.getSid();
    }

    /**
     * Converts a stored notification back into a message. TNotify has no row id or sid, so mid and
     * sid are set to 0 rather than copied, and every other field is taken over unchanged.
     */
    public TMessage(TNotify notify) {
        mid = 0L;
        cid = notify.getCid();
        messageid = notify.getMessageid();
        fromgk = notify.getFromgk();
        togk = notify.getTogk();
        msgdate = notify.getMsgdate();
        bereadtime = notify.getBereadtime();
        message = notify.getMessage();
        chattype = notify.getChattype();
        msgstate = notify.getMsgstate();
        msgtype = notify.getMsgtype();
        msgdir = notify.getMsgdir();
        control = notify.getControl();
        sid = 0L;
    }

    /**
     * Fills the object from one offline one-to-one or system message. Keys the JSON lacks come
     * back as 0 or an empty string from the opt getters. mid, cid and bereadtime are not touched,
     * so they keep whatever values they already had.
     */
    public void fromOfflineMsg(JSONObject json) {
        fromgk = json.optLong("globalkey");
        // Every message decoded here is treated as incoming: the receiver is the logged-in user's
        // globalkey, and msgstate and msgdir below are fixed to received and to-me.
        togk = Login.instance().globalkey;

        messageid = json.optLong("msgid");
        msgdate = json.optLong("date");
        message = json.optString("msg");

        msgstate = DBConst.MS_RECEIVED;
        msgdir = DBConst.MD_TOME;
        // control and sid are copied straight from the JSON and are not interpreted here.
        control = (short) json.optInt("control");

        sid = json.optLong("sid");
        // The numeric type is cast to short and compared with char literals by their character
        // codes, so a type of 97 matches 'a' and becomes a P2P text message. A missing type reads
        // as 0 and falls to the default branch.
        switch ((short) json.optInt("type")) {
            case 'a':
                msgtype = DBConst.MMT_TEXT;
                chattype = DBConst.CMT_P2P;
                break;
            case 'b':
                msgtype = DBConst.MMT_VOICE;
                chattype = DBConst.CMT_P2P;
                break;
            case 'c':
                msgtype = DBConst.MMT_EMOTION;
                chattype = DBConst.CMT_P2P;
                break;
            case 'd':
                msgtype = DBConst.MMT_PICTURE;
                chattype = DBConst.CMT_P2P;
                break;
            case 'e':
                msgtype = DBConst.MMT_VIDEO;
                chattype = DBConst.CMT_P2P;
                break;
            case 'f':
                msgtype = DBConst.MMT_FILE;
                chattype = DBConst.CMT_P2P;
                break;
            case 'g':
                msgtype = DBConst.MMT_MAP;
                chattype = DBConst.CMT_P2P;
                break;
            case 'h':
                msgtype = DBConst.MMT_NAMECARD;
                chattype = DBConst.CMT_P2P;
                break;
            case 'i':
                msgtype = DBConst.MMT_REDBAG;
                chattype = DBConst.CMT_P2P;
                break;
            case 'j':
                msgtype = DBConst.MMT_VOICE_TEXT;
                chattype = DBConst.CMT_P2P;
                break;
            case '1':
                msgtype = DBConst.MMT_NOTI_RETREATMSG;
                chattype = DBConst.CMT_P2P;
                break;
            case '0':
                msgtype = DBConst.MMT_NOTI_READ;
                chattype = DBConst.CMT_P2P;
                break;
            case 'A':
                msgtype = DBConst.MMT_NOTI_ADDFRIEND;
                chattype = DBConst.CMT_P2P;
                break;
            case 'B':
                msgtype = DBConst.MMT_NOTI_ADDFRIEND_ANSWER;
                chattype = DBConst.CMT_P2P;
                break;
            case 'N':
                // For 'N' the real subtype is the first character of msg, so msg must be
                // non-empty: an empty string makes charAt(0) throw
                // StringIndexOutOfBoundsException. Only 'a' is recognised, giving the
                // writing-status notice.
                switch (message.charAt(0)) {
                    case 'a':
                        msgtype = DBConst.MMT_NOTI_MSG_WRITING;
                        chattype = DBConst.CMT_P2P_MSGEXTEND;
                        break;
                    default:
                        msgtype = DBConst.MMT_TEXT;
                        Log.e("[ZOZO]", "BAD MSG FRAME FOUND");
                }
                break;
            case 'L':
                // chattype is set before the inner switch, so every 'L' frame, including one with
                // an unknown sub-code, is filed as a company message; only msgtype depends on the
                // first character of msg.
                chattype = DBConst.CMT_P2P_COMPANY;
                switch (message.charAt(0)) {
                    case 'a':
                        msgtype = DBConst.MMT_NOTI_COM_NOTICE;
                        break;
                    case 'b':
                        msgtype = DBConst.MMT_NOTI_COM_WORKLOG;
                        break;
                    case 'c':
                        msgtype = DBConst.MMT_NOTI_COM_MEETING;
                        break;
                    case 'd':
                        msgtype = DBConst.MMT_NOTI_COM_EVENT;
                        break;
                    case 'e':
                        msgtype = DBConst.MMT_NOTI_COM_VOTE;
                        break;
                    case 'f':
                        msgtype = DBConst.MMT_NOTI_COM_REVIEW;
                        break;
                    case 'g':
                        msgtype = DBConst.MMT_NOTI_COM_APPROVE;
                        break;
                    case 'h':
                        msgtype = DBConst.MMT_NOTI_COM_ANONY_LETTER;
                        break;
                    default:
                        msgtype = DBConst.MMT_TEXT;
                        Log.e("[ZOZO]", "BAD COM FRAME FOUND");
                }
                break;
            // Sub-codes map to chattype 5, 7 or 8.
            case 'M':
                // The first character of msg picks both fields here. For example, a type 'M'
                // message whose msg starts with 'y' becomes MMT_NOTI_NEW_REDBAG with
                // CMT_P2P_REDBAG, while 'g' gives an order notice under CMT_P2P_SHIFU. As with
                // 'N', msg must be non-empty.
                switch (message.charAt(0)) {
                    case 'o':
                        msgtype = DBConst.MMT_NOTI_MONEY_TIXIAN;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'a':
                        msgtype = DBConst.MMT_NOTI_COMPANY_INVITE;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'b':
                        msgtype = DBConst.MMT_NOTI_COMPANY_INVITE_ANSWER;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'c':
                        msgtype = DBConst.MMT_NOTI_COMPANY_APPLY;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'd':
                        msgtype = DBConst.MMT_NOTI_COMPANY_APPLY_ANSWER;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'e':
                        msgtype = DBConst.MMT_NOTI_COMPANY_EXIT;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'f':
                        msgtype = DBConst.MMT_NOTI_COMPANY_KICKOFF;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'h':
                        msgtype = DBConst.MMT_NOTI_APPLY_ORDER_ANSWER;
                        chattype = DBConst.CMT_P2P_SHIFU;
                        break;
                    case 'g':
                        msgtype = DBConst.MMT_NOTI_APPLY_ORDER;
                        chattype = DBConst.CMT_P2P_SHIFU;
                        break;
                    case 'i':
                        msgtype = DBConst.MMT_NOTI_CANCEL_ORDER;
                        chattype = DBConst.CMT_P2P_SHIFU;
                        break;
                    case 'j':
                        msgtype = DBConst.MMT_NOTI_CANCEL_ORDER_ANSWER;
                        chattype = DBConst.CMT_P2P_SHIFU;
                        break;
                    case 'k':
                        msgtype = DBConst.MMT_NOTI_ORDER_STATUS_CHANGE;
                        chattype = DBConst.CMT_P2P_SHIFU;
                        break;
                    case 'l':
                        msgtype = DBConst.MMT_NOTI_NEWORDER_BROADCAST;
                        chattype = DBConst.CMT_P2P_SHIFU;
                        break;
                    case 'm':
                        msgtype = DBConst.MMT_NOTI_CHECKIN_B;
                        chattype = DBConst.CMT_P2P_SHIFU;
                        break;
                    case 'n':
                        msgtype = DBConst.MMT_NOTI_RENZHEN_RESULT;
                        chattype = DBConst.CMT_P2P_SHIFU;
                        break;
                    case 'p':
                        msgtype = DBConst.MMT_NOTI_COMPANY_RENZHEN;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'r':
                        msgtype = DBConst.MMT_NOTI_ROOM_INVITE;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 's':
                        msgtype = DBConst.MMT_NOTI_ROOM_APPLY;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 't':
                        msgtype = DBConst.MMT_NOTI_ROOM_INVITE_ANSWER;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'u':
                        msgtype = DBConst.MMT_NOTI_ROOM_APPLY_ANSWER;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'v':
                        msgtype = DBConst.MMT_NOTI_ROOM_KICKOFF;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'w':
                        msgtype = DBConst.MMT_NOTI_ROOM_EXIT;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'x':
                        msgtype = DBConst.MMT_NOTI_ROOM_TRANSFER;
                        chattype = DBConst.CMT_P2P_MSGCENTER;
                        break;
                    case 'y':
                        msgtype = DBConst.MMT_NOTI_NEW_REDBAG;
                        chattype = DBConst.CMT_P2P_REDBAG;
                        break;
                    case 'z':
                        msgtype = DBConst.MMT_NOTI_GET_REDBAG;
                        chattype = DBConst.CMT_P2P_REDBAG;
                        break;
                    default:
                        msgtype = DBConst.MMT_TEXT;
                        Log.e("[ZOZO]", "BAD MSGCENTER FRAME FOUND");
                }
                break;
            default:
                // Unknown top-level codes are logged and then decoded as plain P2P text instead of
                // throwing.
                Log.e("[ZOZO]", "Error ! 未知类型的消息");
                msgtype = DBConst.MMT_TEXT;
                chattype = DBConst.CMT_P2P;
                break;
        }
    }

    /**
     * Fills a group message received offline. togk holds roomid, and chatWith() returns that
     * value as the group id for chattype 2.
     */
    public void fromRoomOfflineMsg(JSONObject json, long roomid, long LocalUser) {
        // Unlike fromOfflineMsg, the receiver is the room rather than the logged-in user, and the
        // direction depends on the sender; mid, cid and bereadtime are still left untouched.
        fromgk = json.optLong("globalkey");
        togk = roomid;
        messageid = json.optLong("msgid");
        msgdate = json.optLong("date");
        message = json.optString("msg");
        sid = json.optLong("sid");

        // An own message that comes back from the room is marked as sent and acknowledged. For
        // example, fromgk 1001 with LocalUser 1001 yields MS_RCVACK and MD_FROMME, while any other
        // sender yields MS_RECEIVED and MD_TOME.
        if (fromgk == LocalUser) {
            msgstate = DBConst.MS_RCVACK;
            msgdir = DBConst.MD_FROMME;
        } else {
            msgstate = DBConst.MS_RECEIVED;
            msgdir = DBConst.MD_TOME;
        }
        control = (short) json.optInt("control");
        // Group type codes run from 'n' to 'x'. An unknown code still gives
        // chattype 2, with msgtype 1.
        switch ((short) json.optInt("type")) {
            case 'n':
                msgtype = DBConst.MMT_TEXT;
                chattype = DBConst.CMT_P2Q;
                break;
            case 'o':
                msgtype = DBConst.MMT_VOICE;
                chattype = DBConst.CMT_P2Q;
                break;
            case 'p':
                msgtype = DBConst.MMT_EMOTION;
                chattype = DBConst.CMT_P2Q;
                break;
            case 'q':
                msgtype = DBConst.MMT_PICTURE;
                chattype = DBConst.CMT_P2Q;
                break;
            case 'r':
                msgtype = DBConst.MMT_VIDEO;
                chattype = DBConst.CMT_P2Q;
                break;
            case 's':
                msgtype = DBConst.MMT_FILE;
                chattype = DBConst.CMT_P2Q;
                break;
            case 't':
                msgtype = DBConst.MMT_MAP;
                chattype = DBConst.CMT_P2Q;
                break;
            case 'u':
                msgtype = DBConst.MMT_NAMECARD;
                chattype = DBConst.CMT_P2Q;
                break;
            // 'v' maps to MMT_NOTITEXT, a msgtype that fromOfflineMsg never produces.
            case 'v':
                msgtype = DBConst.MMT_NOTITEXT;
                chattype = DBConst.CMT_P2Q;
                break;
            case 'w':
                msgtype = DBConst.MMT_REDBAG;
                chattype = DBConst.CMT_P2Q;
                break;
            case 'x':
                msgtype = DBConst.MMT_VOICE_TEXT;
                chattype = DBConst.CMT_P2Q;
                break;
            default:
                msgtype = DBConst.MMT_TEXT;
                chattype = DBConst.CMT_P2Q;
                Log.e("[ZOZO]", "Error ! 未知类型的群消息");
        }
    }

    /**
     * 如果是单聊消息返回对方的globalkey,如果是群消息返回群ID
     * @return 单聊消息返回对方的globalkey,群消息返回群ID
     */
    public long chatWith() {
        if (chattype == DBConst.CMT_P2Q) {
            return togk;
        }else {
            // For any non-group chattype the partner is the other end: togk when msgdir is
            // MD_FROMME, otherwise fromgk. For example, fromgk 5, togk 9 and msgdir MD_TOME return
            // 5.
            if (msgdir == DBConst.MD_FROMME) return togk;
            else return fromgk;
        }
    }

    /**
     * Group messages always count as the user's own. Any other chattype counts only when togk
     * equals the logged-in globalkey, so an outgoing one-to-one message, whose togk is the
     * partner, returns false unless it was sent to oneself. Login.instance() is read on every
     * call, so the answer follows whichever account is current.
     */
    public boolean isMyMessage() {
        if (chattype != DBConst.CMT_P2Q) {
            return togk == Login.instance().globalkey;
        } else
            return true;
    }
}
