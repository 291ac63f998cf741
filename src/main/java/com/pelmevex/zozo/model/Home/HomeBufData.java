/*
 * Caches the home-page feed on disk. saveToDisk writes a server JSON response as text to a file
 * under the app cache path, and loadFromDisk reads it back and hands it to fromSaveDict.
 * fromSaveDict fills four lists: ads from "header", companies from "com", nearby people from
 * "data" and goods from "goods". Each non-ad item is wrapped in a HomePost tagged with its HPT
 * type. The lists are created once in the constructor and later cleared and refilled rather than
 * replaced, so holders of the list references see the new contents.
 */
package com.pelmevex.zozo.model.Home;

import android.util.Log;

import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.model.Login;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeBufData {

    private static final String HOMEBUFDATASAVEPATH = "homebufdata";
    /**
     * Built when the object is constructed, by appending the file name directly to ZozoApp's cache
     * path; no separator is added here.
     */
    public String pathSave = ZozoApp.getInstance().getCacheDataPath() + HOMEBUFDATASAVEPATH;
    public List<HomeAd> adPageArray = null;
    public List<HomePost> nearbyEntDataSource = null;
    public List<HomePost> nearbyPersonDataSource = null;
    public List<HomePost> goodsDataSource = null;

    public HomeBufData()
    {
        adPageArray = new ArrayList<HomeAd>();
        nearbyEntDataSource = new ArrayList<HomePost>();
        nearbyPersonDataSource = new ArrayList<HomePost>();
        goodsDataSource = new ArrayList<HomePost>();
    }

    public void saveToDisk(JSONObject jobj)
    {
        // A null object is ignored. Otherwise the file is overwritten with the object's JSON text
        // in the default charset, and I/O errors are only printed, so the caller gets no signal.
        if (jobj==null)
            return;

        File file = new File(pathSave);

        try
        {
            String data = jobj.toString();
            FileOutputStream outStream = new FileOutputStream(file);
            PrintStream pStream = new PrintStream(outStream);
            pStream.print(data);
            pStream.close();
            outStream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void loadFromDisk()
    {
        Log.i("[ZOZO]", "home buf loadFromDisk");
        File file=new File(pathSave);

        // With no cache file the lists keep whatever they already hold.
        if(!file.exists())
            return ;

        try
        {
            InputStream inputStream = new FileInputStream(file);
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            BufferedReader bReader = new BufferedReader(streamReader);
            String line;
            String receiveData = "";
            // Lines are joined without separators. JSONObject.toString escapes newlines inside
            // values, so a file written by saveToDisk is a single line and loses nothing.
            while((line = bReader.readLine()) != null)
            {
                receiveData += line;
            }
            bReader.close();
            streamReader.close();
            inputStream.close();
            // A parse or read error is only printed, and fromSaveDict is not reached, so the
            // current lists are kept.
            JSONObject jobj = new JSONObject(receiveData);
            fromSaveDict(jobj);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void fromSaveDict(JSONObject jobj)
    {
        // A null object returns before clearing, so the previous lists survive. Any non-null
        // object clears all four lists first, so a response without one of the keys leaves that
        // list empty.
        if (jobj==null)
            return;

        this.adPageArray.clear();
        this.nearbyEntDataSource.clear();
        this.nearbyPersonDataSource.clear();
        this.goodsDataSource.clear();

        JSONArray jAdHeader = jobj.optJSONArray("header");
        // Each section is optional, and elements that are not JSON objects are skipped. Items keep
        // the server's order.
        if ((jAdHeader!=null) && (jAdHeader.length()>0))
        {
            Log.i("[ZOZO]", "解析首页-->广告数据:" + jAdHeader.length());
            for (int i = 0; i < jAdHeader.length(); ++i)
            {
                JSONObject jsonobj = jAdHeader.optJSONObject(i);
                if (jsonobj == null)
                    continue;
                HomeAd mAd = new HomeAd();
                mAd.fromJson(jsonobj);
                this.adPageArray.add(mAd);
            }
        }

        // Companies become NearbyEnt payloads tagged HPT_ENT.
        JSONArray jCom = jobj.optJSONArray("com");
        if ((jCom!=null) && (jCom.length()>0))
        {
            Log.i("[ZOZO]", "解析首页-->公司数据:" + jCom.length());
            for (int i = 0; i < jCom.length(); ++i)
            {
                JSONObject jsonobj = jCom.optJSONObject(i);
                if (jsonobj == null)
                    continue;

                HomePost homepost = new HomePost();
                NearbyEnt product = new NearbyEnt();
                product.fromJson(jsonobj);
                homepost.pdata = product;
                homepost.hptype = HomePost.HPT_ENT;
                this.nearbyEntDataSource.add(homepost);
            }
        }

        // People become NearbyPerson payloads tagged HPT_PERSON. The check below compares each
        // entry against the login's globalkey at parse time.
        JSONArray jNearby = jobj.optJSONArray("data");
        if ((jNearby!=null) && (jNearby.length()>0))
        {
            Log.i("[ZOZO]", "解析首页-->附近的人数据:" + jNearby.length());
            for (int i = 0; i < jNearby.length(); ++i)
            {
                JSONObject jsonobj = jNearby.optJSONObject(i);
                if (jsonobj == null)
                    continue;

                HomePost homepost = new HomePost();
                NearbyPerson product = new NearbyPerson();
                product.fromJson(jsonobj);
                homepost.pdata = product;
                homepost.hptype = HomePost.HPT_PERSON;
                // skip the logged-in user
                if (product.globalkey != Login.instance().globalkey)
                    this.nearbyPersonDataSource.add(homepost);
            }
        }

        // Goods become GoodsPost payloads tagged HPT_GOODS.
        JSONArray jGoods = jobj.optJSONArray("goods");
        if ((jGoods!=null) && (jGoods.length()>0))
        {
            Log.i("[ZOZO]", "解析首页-->附近商机数据:" + jGoods.length());
            for (int i = 0; i < jGoods.length(); ++i)
            {
                JSONObject jsonobj = jGoods.optJSONObject(i);
                if (jsonobj == null)
                    continue;

                HomePost homepost = new HomePost();
                GoodsPost product = new GoodsPost();
                product.fromJson(jsonobj);
                homepost.pdata = product;
                homepost.hptype = HomePost.HPT_GOODS;
                this.goodsDataSource.add(homepost);
            }
        }

    }
}
