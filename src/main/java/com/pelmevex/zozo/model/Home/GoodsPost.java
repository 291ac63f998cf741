/*
 * Models a goods post from the home feed. fromJson maps renamed keys ("sjid" to gid, "comname" to
 * company, "descr" to content, "date" to pubDate). It turns the avatar file name and the
 * comma-separated picture names into full paths by prefixing the server base with the avatar or
 * company resource folder.
 */
package com.pelmevex.zozo.model.Home;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoodsPost implements Serializable {
    public int gid;
    public long comid;
    public String title;
    public String name;
    public String avatar;
    public String job;
    public String company;
    public String content;
    public int hangye;
    public int status;
    public double latitude;
    public double longitude;
    public List<String> imageItems;
    public long globalkey;
    public long pubDate;

    public GoodsPost()
    {
        gid = 0;
        comid = 0;
        status = 0;
        hangye = 0;
        longitude = 0.0;
        latitude = 0.0;
        title = "";
        content = "";
        name = "";
        avatar = "";
        job = "";
        company = "";
        globalkey = 0;
        pubDate = 0;
        // imageItems stays null until fromJson finds a non-empty "pic" value.
        imageItems = null;
    }

    public void fromJson(JSONObject jsonobj)
    {
        this.name  = jsonobj.optString("name");
        // The prefix is always added, so a missing avatar key gives the bare folder path rather
        // than "".
        this.avatar = String.format("%s%s%s", "http://www.appserver.example/", "resource/avatar/", jsonobj.optString("avatar"));
        this.company = jsonobj.optString("comname");
        this.job = jsonobj.optString("job");
        this.gid = jsonobj.optInt("sjid");
        this.comid = jsonobj.optLong("comid");
        this.status = jsonobj.optInt("status");
        this.hangye = jsonobj.optInt("hangye");
        // Missing coordinates become NaN.
        this.longitude = jsonobj.optDouble("longitude");
        this.latitude = jsonobj.optDouble("latitude");
        this.title = jsonobj.optString("title");
        this.content = jsonobj.optString("descr");
        String imgArray = jsonobj.optString("pic");
        String imgArray1[] = imgArray.split(",");
        // Splitting "" gives one empty element, so the length test on the raw string keeps a
        // missing "pic" from producing a single bare folder path. Example: "a.jpg,b.jpg" gives two
        // company-folder paths in that order.
        if (imgArray.length()>0 && imgArray1!=null && imgArray1.length>0)
        {
            imageItems = new ArrayList<String>(imgArray1.length);
            for (String imgstr : imgArray1)
            {
                String compath = String.format("%s%s%s", "http://www.appserver.example/", "resource/company/", imgstr);
                imageItems.add(compath);
            }
        }
        this.globalkey = jsonobj.optLong("globalkey");
        this.pubDate = jsonobj.optLong("date");
    }

}
