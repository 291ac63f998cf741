/*
 * Holds a hint's type, its message and a date string, and decodes group-membership notice JSON
 * into readable text.
 */
package com.pelmevex.zozo.message;

import com.pelmevex.zozo.common.Global;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class XHintStringModel {
    public enum HINTSTRING_TYPE {
        HST_TIME,
        HST_DESTROY,
        HST_EXIT_DESTROY,
        HST_NOTITEXT,
        HST_RETREATED
    } public HINTSTRING_TYPE type;
    public XMessageModel xmessage;
    public String dtstring;

    /**
     * Reads the JSON keys t, u and d. A t of "a", "b" or "c" picks the joined, left or
     * removed-from-group text for user u, and any other t gives an empty string.
     */
    public static String decodeRoomNotitext(String notitext, boolean withdt) {
        // Null or empty input returns "" without parsing.
        if (notitext == null || notitext.length() == 0) return "";
        String rt = "";
        JSONObject json = null;
        String t;
        String u;
        int d = 0;
        try {
            json = new JSONObject(notitext);
            if (json != null) {
                t = json.optString("t");
                u = json.optString("u");
                d = json.optInt("d");
                if (withdt) {
                    // d holds seconds. Multiplying by the long literal 1000l gives milliseconds in
                    // long arithmetic, so d=60 becomes 60000 ms; a missing d reads as 0, which is
                    // the epoch.
                    Date date = new Date(d * 1000l);
                    String dt_s = Global.DateFormatTime.format(date);
                    if (t.equals("a")) rt = dt_s + " " + u + "已加入群";
                    else if (t.equals("b")) rt = dt_s + " " + u + "已退出群";
                    else if (t.equals("c")) rt = dt_s + " " + u + "已被移出群";
                } else {
                    if (t.equals("a")) rt = u + "已加入群";
                    else if (t.equals("b")) rt = u + "已退出群";
                    else if (t.equals("c")) rt = u + "已被移出群";
                }
            }
        } catch (JSONException e) { e.printStackTrace(); }
        // Malformed JSON is logged and the method returns "".
        return rt;
    }
}
