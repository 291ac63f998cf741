/*
 * Models a community post built from a server JSON object. fromJson copies the scalar fields and
 * builds the comment list from the "apply" array. It turns the comma-separated "urls" value into
 * full media paths through WebMgr, then converts content step by step into HTML. addQuanWen uses
 * the two subString overloads to measure single-line text in GBK bytes and cut it to a width-based
 * limit that ends with a marker. addNewComment only counts a new comment and does not store it.
 */
package com.pelmevex.zozo.model.Community;

import android.content.Context;

import com.pelmevex.zozo.common.Helper;
import com.pelmevex.zozo.common.HtmlContent;
import com.pelmevex.zozo.manager.WebMgr;
import com.pelmevex.zozo.model.Comment2;
import com.pelmevex.zozo.model.Redbag;
import com.pelmevex.zozo.support.EmojiMapUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Post implements Serializable {
    public long tid;
    public long pid;
    public long tpub;
    public long time;
    public int comments;
    public String content = "";
    public String contentquanwen = "";
    public int zp;
    public int likenum;
    public String phone = "";
    public String name = "";
    public String avatar = "";
    public boolean liked = false;
    public String title = "";
    public String company = "";
    public String job = "";
    public int type;
    public int status;
    public int mode;
    public int rid;
    public int did;
    public int cid;
    public int count;
    public int readnum;
    public String locahost = "";
    public long roomid;
    public Redbag redbag = null;
    public long birthday;
    public double latitude;
    public double longitude;
    public int sex;
    /**
     * pics starts empty and fromJson only appends to it, so a second fromJson call on the same
     * object adds its URLs after the earlier ones.
     */
    public ArrayList<String> pics = new ArrayList<String>();
    public int applynum;

    public long l1end, l2end, l3end;

    /**
     * Stays null unless the JSON has an "apply" array; an empty array gives an empty list.
     */
    public ArrayList<Comment2> list;

    public long globalkey;
    public int vstate;

    public Post()
    {
        this.name = "";
        this.avatar = "";
        this.content = "";
        this.title = "";
        this.type = 0;
        this.mode = 0;
        this.count = 0;
        this.birthday = 0;
        this.sex = 0;
        this.status = 0;
        this.contentquanwen = "";
    }

    /**
     * Every key is read with an opt getter, so a missing key leaves 0, false or "" (NaN for the
     * coordinates). tpub and time both come from "time". content and contentquanwen both come from
     * "content", but only content is transformed at the end, so contentquanwen keeps the raw
     * server text.
     */
    public Post fromJson(JSONObject json)
    {
        this.globalkey = json.optLong("globalkey");
        this.tid = json.optLong("tid");
        this.pid = json.optLong("pid");
        this.tpub = json.optLong("time");
        this.comments = json.optInt("comments");
        this.zp = json.optInt("zp");
        this.likenum = json.optInt("likenum");
        this.readnum = json.optInt("readnum");
        this.count = json.optInt("count");
        this.did = json.optInt("did");
        this.cid = json.optInt("cid");
        this.rid = json.optInt("rid");
        this.status = json.optInt("status");
        this.name = json.optString("name");
        this.liked = json.optBoolean("liked");
        this.avatar = json.optString("avatar");
        this.content = json.optString("content");
        this.contentquanwen = json.optString("content");
        this.applynum = json.optInt("applynum");
        this.locahost = json.optString("locahost");
        this.roomid = json.optLong("roomid");
        this.l1end = json.optLong("l1end");
        this.l2end = json.optLong("l2end");
        this.l3end = json.optLong("l3end");
        this.title = json.optString("title");
        this.company = json.optString("companyname");
        this.job = json.optString("job");
        this.mode = json.optInt("mode");

        this.time = json.optLong("time");
        this.latitude = json.optDouble("latitude");
        this.longitude = json.optDouble("longitude");
        this.sex = json.optInt("sex");
        this.birthday = json.optLong("birthday");

        // optString gives "" for a missing key, so the isEmpty checks below skip all media
        // parsing.
        String urls = json.optString("urls");

        JSONArray arr = json.optJSONArray("apply");

        if (arr != null)
        {
            list = new ArrayList<Comment2>();
            for (int i = 0; i < arr.length(); ++i)
            {
                JSONObject obj = arr.optJSONObject(i);
                // Elements of "apply" that are not JSON objects are skipped rather than stored.
                if (obj == null)
                    continue;
                Comment2 comment = new Comment2();
                comment.fromJson(obj);
                list.add(comment);
            }
        }

        // Outside mode 2, every comma-separated entry becomes a room picture path in the same
        // order, e.g. "a.jpg,b.jpg" gives two composed paths.
        if (this.mode != 2)
        {
            if (!urls.isEmpty())
            {
                if (urls.contains(","))
                {
                    // String.split drops trailing empty entries, so "a.jpg," yields one path. A
                    // leading comma yields an empty first entry, which is still composed.
                    String[] mArray = urls.split(",");
                    for (int jj = 0; jj < mArray.length; jj++)
                    {
                        String url = WebMgr.instance().composeRoomPicPath(mArray[jj]);
                        this.pics.add(url);
                    }
                }
                else
                {
                    String url = WebMgr.instance().composeRoomPicPath(urls);
                    this.pics.add(url);
                }
            }
        }
        else
        {
            // mode 2: the first entry is a video, the rest are pictures
            if (!urls.isEmpty())
            {
                if (urls.contains(","))
                {
                    String[] mArray = urls.split(",");
                    for (int jj = 0; jj < mArray.length; jj++)
                    {
                        String url;
                        // Only index 0 is treated as the video. It is kept as given when it
                        // contains "http", otherwise it goes through composeVideo. Example
                        // "v.mp4,p.jpg" gives [composeVideo("v.mp4"),
                        // composeRoomPicPath("p.jpg")].
                        if (jj == 0)
                        {
                            if (!mArray[jj].contains("http"))
                                url = WebMgr.instance().composeVideo(mArray[jj]);
                            else
                                url = mArray[jj];
                        }
                        else
                        {
                            if (mArray[jj].contains("http"))
                                url = mArray[jj];
                            else
                                url = WebMgr.instance().composeRoomPicPath(mArray[jj]);
                        }
                        this.pics.add(url);
                    }
                }
                else
                {
                    // In mode 2 a single entry with no comma goes through composeRoomPicPath, with
                    // no "http" test and no composeVideo.
                    String url = WebMgr.instance().composeRoomPicPath(urls);
                    this.pics.add(url);
                }
            }
        }

        // Each step works on the previous result in this fixed order: message markup is reduced to
        // text, emoji are mapped, and newlines are already <br /> tags when Helper.md2html runs.
        this.content = HtmlContent.parseMessage(this.content).text;

        this.content = EmojiMapUtil.emoji2unicode(this.content);
        this.content = this.content.replace("\n", "<br />");
        this.content = Helper.md2html(this.content);

        return null;
    }

    public void addNewComment(Comment2 comment)
    {
        // A null comment changes nothing; otherwise only the applynum counter grows by one.
        if (comment == null)
            return;
        this.applynum++;
    }

    /**
     * The byte budget comes from Helper.maxWord(ctx, 15, 72) times 6. Example: maxWord 20 gives a
     * 120-byte budget, so a 130-byte text is cut to at most 112 bytes plus the marker, while a
     * 100-byte text is returned unchanged.
     */
    public String addQuanWen(String context, Context ctx)
    {
        int size = 15;
        int length = Helper.maxWord(ctx,size,72);

        // Text containing a line break is returned unchanged; only single-line text can be cut.
        if(context.contains("\n"))
        {
            context.split("\n");
        }
        else
        {
            int length2 = length * 2 * 3;

            try
            {
                int length1 = subString(context);
                if (length1 > length2)
                {
                    int newlength = length2 - 8;
                    context = subString(context,newlength);
                }
            }
            catch (UnsupportedEncodingException e)
            {
                // If the GBK encoding is unavailable, the error is only printed and the text is
                // returned uncut.
                e.printStackTrace();
            }
        }

        return context;
    }

    // Truncates to the given GBK byte count and appends a "full text" link
    public String subString(String str, int subBytes) throws UnsupportedEncodingException
    {
        StringBuffer sb = new StringBuffer();

        // Bytes are summed char by char, and the loop stops before the first char that would pass
        // subBytes, so a two-byte char is never split. Example "ab中文" with subBytes 4: the sums
        // are 1, 2, 4, then 6, so "ab中" is kept. The marker is appended even when the whole string
        // fits.
        int bytesCount = 0;
        for (int i = 0; i<str.length(); i++)
        {
            String temp = ""+str.charAt(i);
            bytesCount += temp.getBytes("GBK").length;

            if (bytesCount > subBytes)
            {
                break;
            }
            else
                sb.append(str.charAt(i));
        }

        sb.append("<font color='#23c7b6'>...全文</font>");

        return sb.toString();
    }

    // Length of the string in GBK bytes
    public int subString(String str) throws UnsupportedEncodingException
    {
        // ASCII chars count 1 and Chinese chars count 2 in GBK, e.g. "ab中" gives 4; an empty
        // string gives 0.
        int bytesCount = 0;
        for (int i = 0; i<str.length(); i++)
        {
            String temp = ""+str.charAt(i);
            bytesCount += temp.getBytes("GBK").length;

        }

        return bytesCount;
    }

}
