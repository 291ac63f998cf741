/*
 * Extends a stored message with display fields and fills them by parsing the message body
 * according to its type. The constructor copies the stored fields, and unpackMsgByType must be
 * called afterwards to fill url, bigurl, voiceduration, name-card or map data. Two instances are
 * equal when their sender and body match.
 */
package com.pelmevex.zozo.message;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.pelmevex.zozo.DBConst;
import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.db.entity.TMessage;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class XMessageModel extends TMessage implements Serializable {

    private static String TAG = "XMessageModel";
	public String name;// 对方或者发送者的名字
	public String avatar;
    public String url;
    public String bigurl;
	public long ncgk;
	public String ncjxid;
	public LatLng location;
    public int voiceduration;
    public Bitmap imgPhoto;

	public XMessageModel(TMessage msg) {
		setMid(msg.getMid());
		setCid(msg.getCid());
		setSid(msg.getSid());
		setMessageid(msg.getMessageid());
		setFromgk(msg.getFromgk());
		setTogk(msg.getTogk());
		setChattype(msg.getChattype());
		setMsgstate(msg.getMsgstate());
		setMsgdir(msg.getMsgdir());
		setMessage(msg.getMessage());
		setMsgtype(msg.getMsgtype());
		setControl(msg.getControl());
		setMsgdate(msg.getMsgdate());
        setBereadtime(msg.getBereadtime());
	}

    public void unpackMsgByType() {
        // Chat types above 2 are skipped, and none of the display fields are filled.
        if(getChattype() > 2) return;
        // Text, emotion and notice bodies are used as they are, and an empty body has nothing to
        // parse.
        if(getMsgtype()==DBConst.MMT_TEXT || getMsgtype()==DBConst.MMT_EMOTION
                ||getMsgtype()==DBConst.MMT_NOTITEXT || getMessage().length() == 0) return;
        // 语音文本消息以JSON承载
        if(getMsgtype() == DBConst.MMT_VOICE_TEXT) {
            String msg = getMessage();
            // A body of one character cannot hold a JSON object and is left unparsed; the display
            // fields keep their values.
            if(msg.length() > 1) {
                JSONObject json = null;
                try {
                    json = new JSONObject(msg);
                    if (json != null) {
                        // Key u is the voice url, n the duration and t the text, which is stored
                        // in bigurl.
                        url = json.optString("u");
                        voiceduration = json.optInt("n");
                        bigurl = json.optString("t");//用来承载文本
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // Other types use fields separated by semicolons; for example, a voice body "x;7" gives
        // url "x" and voiceduration 7.
        String[] arr = getMessage().split(";");
        // split drops trailing empty strings, so a body made only of semicolons gives an empty
        // array and nothing is set.
        if (arr.length == 0) return;
        int vdt = arr.length;
        switch (getMsgtype()) {
            default:
                Log.e("[ZOZO]", "unpackMsgByType unhandled msg type");
                break;
            case DBConst.MMT_VOICE:
                url = arr[0];
                if (vdt > 1) {
                    voiceduration = Helper.string2int(arr[1]);
                    // A parsed duration of 0 becomes 1, and a missing second field also gives 1.
                    voiceduration = voiceduration == 0 ? 1 : voiceduration;
                } else
                    voiceduration = 1;
                break;
            case DBConst.MMT_PICTURE:
            case DBConst.MMT_VIDEO:
                url = arr[0];
                if (vdt > 1) bigurl = arr[1];
                else bigurl = "";
                break;
            case DBConst.MMT_NAMECARD:
                // A name card needs four fields in order: ncgk, ncjxid, url, bigurl. With fewer,
                // ncgk is set to 0 and the string fields keep their previous values.
                if (vdt >= 4) {
                    ncgk = Helper.string2long(arr[0]);
                    ncjxid = arr[1];
                    url = arr[2];
                    bigurl = arr[3];
                } else
                    ncgk = 0;
                break;
            case DBConst.MMT_FILE:
                url = arr[0];
                if (vdt > 1) {
                    // File bodies store their second field in voiceduration with the same
                    // zero-to-one rule, and an optional third field is the thumbnail in bigurl.
                    voiceduration = Helper.string2int(arr[1]);
                    voiceduration = voiceduration == 0 ? 1 : voiceduration;
                } else
                    voiceduration = 1;
                if (vdt > 2) {
                    bigurl = arr[2];//thumbnail
                } else bigurl = "";
                break;
            case DBConst.MMT_MAP:
                double latitude = 0;
                double longitude = 0;
                if (vdt >= 4) //纬度;经度;高清地图地址;地名
                {
                    latitude = Helper.string2double(arr[0]);
                    longitude = Helper.string2double(arr[1]);
                    bigurl = arr[2];
                    url = arr[3];
                }
                // location is always set, and with fewer than four fields it is (0, 0).
                location = new LatLng(latitude, longitude);
                break;
            // Red-packet-open bodies are split, but no field is read from them.
            case DBConst.MMT_REDBAG_OPEN:; // no break
        }
    }

	/**
	 * Two messages match when fromgk is equal and the bodies are equal, where TextUtils.equals
	 * treats two nulls as equal; ids, dates and state are not compared.
	 */
	public boolean equals(Object o) {
		TMessage onlineMsg = (TMessage) o;
		if (getFromgk() != onlineMsg.getFromgk())
			return false;
		else if (!TextUtils.equals(getMessage(), onlineMsg.getMessage()))
			return false;
		else
			return true;
	}
}
