package com.pelmevex.zozo.model.Home;

import android.util.Log;

import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.model.Login;
import com.pelmevex.zozo.model.Setting.BaseSetting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cache of the smart-match results (lbsz.php type firstpage2) of the user logged in.
 *
 * The answer's "data" array holds one row per match: the JSON of a NearbyEnt, NearbyPerson or
 * GoodsPost plus three keys of its own:
 *   "id"    match id, growing; the largest one seen is lastid_need, sent back as "lastid" so that
 *           the server returns only newer matches;
 *   "dtype" HomePost.HDT_COM (1), HDT_PERSON (2) or HDT_GOODS (3);
 *   "mtype" 1 for a match of my needs (need list), 2 for a match of my supplys (supply list).
 * Every appended row counts as unread on its list, and a person row also puts its globalkey in
 * the list's unread keys, which NearByAdapter marks.
 *
 * Files, per user, under the cache config path:
 *   "smartmatch<gk>"  {lastid, unread_need, unread_supply, unread_need_gks[], unread_supply_gks[],
 *                      need[rows], supply[rows]} (the rows as received);
 *   "smartfilter<gk>" {person[globalkey], ent[comid]}: blacklisted people and companies, whose
 *                      rows are dropped now and are never added again.
 */
public class SmartMatchBuf {

    private static final String SMARTMATCHFILE = "smartmatch";
    private static final String SMARTFILTERFILE = "smartfilter";

    public static final int MT_NEED = 1;
    public static final int MT_SUPPLY = 2;

    public List<HomePost> dataSource_need = new ArrayList<HomePost>();
    public List<HomePost> dataSource_supply = new ArrayList<HomePost>();
    public List<Long> dataSource_unread_need = new ArrayList<Long>();
    public List<Long> dataSource_unread_supply = new ArrayList<Long>();
    public int unread_need = 0;
    public int unread_supply = 0;
    public long lastid_need = 0;

    private Set<Long> filterPerson = new HashSet<Long>();
    private Set<Long> filterEnt = new HashSet<Long>();
    // the received row of each cached post, written back by saveToDisk
    private Map<HomePost, JSONObject> rowOfPost = new HashMap<HomePost, JSONObject>();

    /**
     * Adds the rows of a firstpage2 answer to the lists, counts them as unread and saves.
     */
    public void appendData(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray jarr = json.optJSONArray("data");
        if (jarr == null || jarr.length() == 0) {
            return;
        }
        for (int i = 0; i < jarr.length(); i++) {
            JSONObject row = jarr.optJSONObject(i);
            if (row == null) {
                continue;
            }
            long id = row.optLong("id");
            if (id > lastid_need) {
                lastid_need = id;
            }
            HomePost hp = postFromRow(row);
            if (hp == null || isFiltered(hp)) {
                continue;
            }
            if (row.optInt("mtype") == MT_SUPPLY) {
                dataSource_supply.add(hp);
                unread_supply++;
                if (hp.hptype == HomePost.HPT_PERSON) {
                    dataSource_unread_supply.add(((NearbyPerson) hp.pdata).globalkey);
                }
            } else {
                dataSource_need.add(hp);
                unread_need++;
                if (hp.hptype == HomePost.HPT_PERSON) {
                    dataSource_unread_need.add(((NearbyPerson) hp.pdata).globalkey);
                }
            }
        }
        saveToDisk();
    }

    /**
     * Clears the unread count and keys of the need list.
     */
    public void clearUnreadn() {
        unread_need = 0;
        dataSource_unread_need.clear();
        saveToDisk();
    }

    /**
     * Clears the unread count and keys of the supply list.
     */
    public void clearUnreads() {
        unread_supply = 0;
        dataSource_unread_supply.clear();
        saveToDisk();
    }

    public void removeAEntData(long comid) {
        removeEnt(comid);
        saveToDisk();
    }

    public void removeAGoods(int gid) {
        removeGoods(dataSource_need, gid);
        removeGoods(dataSource_supply, gid);
        saveToDisk();
    }

    /**
     * Drops the person's rows and keeps them out of later answers.
     */
    public void blacklistPerson(long globalkey) {
        filterPerson.add(globalkey);
        removePerson(dataSource_need, globalkey);
        removePerson(dataSource_supply, globalkey);
        dataSource_unread_need.remove(Long.valueOf(globalkey));
        dataSource_unread_supply.remove(Long.valueOf(globalkey));
        saveToDisk();
        saveFilterToDisk();
    }

    /**
     * Drops the company's rows and keeps them out of later answers.
     */
    public void blacklistEnt(long comid) {
        filterEnt.add(comid);
        removeEnt(comid);
        saveToDisk();
        saveFilterToDisk();
    }

    public void loadFromDisk() {
        JSONObject jobj = readJson(pathByGK(SMARTMATCHFILE));
        if (jobj == null) {
            return;
        }
        dataSource_need.clear();
        dataSource_supply.clear();
        dataSource_unread_need.clear();
        dataSource_unread_supply.clear();
        rowOfPost.clear();

        lastid_need = jobj.optLong("lastid");
        unread_need = jobj.optInt("unread_need");
        unread_supply = jobj.optInt("unread_supply");
        readLongs(jobj.optJSONArray("unread_need_gks"), dataSource_unread_need);
        readLongs(jobj.optJSONArray("unread_supply_gks"), dataSource_unread_supply);
        readRows(jobj.optJSONArray("need"), dataSource_need);
        readRows(jobj.optJSONArray("supply"), dataSource_supply);
    }

    public void loadFilterFromDisk() {
        JSONObject jobj = readJson(pathByGK(SMARTFILTERFILE));
        if (jobj == null) {
            return;
        }
        List<Long> list = new ArrayList<Long>();
        readLongs(jobj.optJSONArray("person"), list);
        filterPerson.clear();
        filterPerson.addAll(list);
        list.clear();
        readLongs(jobj.optJSONArray("ent"), list);
        filterEnt.clear();
        filterEnt.addAll(list);
    }

    private void saveToDisk() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("lastid", lastid_need);
            jobj.put("unread_need", unread_need);
            jobj.put("unread_supply", unread_supply);
            jobj.put("unread_need_gks", new JSONArray(dataSource_unread_need));
            jobj.put("unread_supply_gks", new JSONArray(dataSource_unread_supply));
            jobj.put("need", rowsOf(dataSource_need));
            jobj.put("supply", rowsOf(dataSource_supply));
            writeJson(pathByGK(SMARTMATCHFILE), jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveFilterToDisk() {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("person", new JSONArray(filterPerson));
            jobj.put("ent", new JSONArray(filterEnt));
            writeJson(pathByGK(SMARTFILTERFILE), jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private HomePost postFromRow(JSONObject row) {
        HomePost hp = new HomePost();
        switch (row.optInt("dtype")) {
            case HomePost.HDT_COM: {
                NearbyEnt ent = new NearbyEnt();
                ent.fromJson(row);
                hp.pdata = ent;
                hp.hptype = HomePost.HPT_ENT;
            }
            break;
            case HomePost.HDT_PERSON: {
                NearbyPerson person = new NearbyPerson();
                person.fromJson(row);
                hp.pdata = person;
                hp.hptype = HomePost.HPT_PERSON;
            }
            break;
            case HomePost.HDT_GOODS: {
                GoodsPost goods = new GoodsPost();
                goods.fromJson(row);
                hp.pdata = goods;
                hp.hptype = HomePost.HPT_GOODS;
            }
            break;
            default:
                return null;
        }
        rowOfPost.put(hp, row);
        return hp;
    }

    private boolean isFiltered(HomePost hp) {
        if (hp.hptype == HomePost.HPT_PERSON) {
            return filterPerson.contains(((NearbyPerson) hp.pdata).globalkey);
        }
        if (hp.hptype == HomePost.HPT_ENT) {
            return filterEnt.contains(((NearbyEnt) hp.pdata).comid);
        }
        return false;
    }

    private void removeEnt(long comid) {
        removeIf(dataSource_need, HomePost.HPT_ENT, comid);
        removeIf(dataSource_supply, HomePost.HPT_ENT, comid);
    }

    private void removePerson(List<HomePost> list, long globalkey) {
        removeIf(list, HomePost.HPT_PERSON, globalkey);
    }

    private void removeGoods(List<HomePost> list, int gid) {
        removeIf(list, HomePost.HPT_GOODS, gid);
    }

    /**
     * Removes the posts of the given type whose key (globalkey, comid or gid) equals key.
     */
    private void removeIf(List<HomePost> list, int hptype, long key) {
        Iterator<HomePost> it = list.iterator();
        while (it.hasNext()) {
            HomePost hp = it.next();
            if (hp.hptype != hptype) {
                continue;
            }
            long k;
            if (hptype == HomePost.HPT_PERSON) {
                k = ((NearbyPerson) hp.pdata).globalkey;
            } else if (hptype == HomePost.HPT_ENT) {
                k = ((NearbyEnt) hp.pdata).comid;
            } else {
                k = ((GoodsPost) hp.pdata).gid;
            }
            if (k == key) {
                it.remove();
                rowOfPost.remove(hp);
            }
        }
    }

    private JSONArray rowsOf(List<HomePost> list) {
        JSONArray jarr = new JSONArray();
        for (HomePost hp : list) {
            JSONObject row = rowOfPost.get(hp);
            if (row != null) {
                jarr.put(row);
            }
        }
        return jarr;
    }

    private void readRows(JSONArray jarr, List<HomePost> list) {
        if (jarr == null) {
            return;
        }
        for (int i = 0; i < jarr.length(); i++) {
            JSONObject row = jarr.optJSONObject(i);
            if (row == null) {
                continue;
            }
            HomePost hp = postFromRow(row);
            if (hp != null) {
                list.add(hp);
            }
        }
    }

    private static void readLongs(JSONArray jarr, List<Long> list) {
        if (jarr == null) {
            return;
        }
        for (int i = 0; i < jarr.length(); i++) {
            list.add(jarr.optLong(i));
        }
    }

    private static String pathByGK(String name) {
        return ZozoApp.getInstance().getCacheConfigPath() + name + Login.instance().globalkey;
    }

    private static JSONObject readJson(String path) {
        String str = BaseSetting.commonSettingRead(path);
        if (str.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void writeJson(String path, JSONObject jobj) {
        try {
            FileOutputStream outStream = new FileOutputStream(new File(path));
            PrintStream pStream = new PrintStream(outStream);
            pStream.print(jobj.toString());
            pStream.close();
            outStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("[ZOZO]", "SmartMatchBuf save failed: " + path);
        }
    }
}
