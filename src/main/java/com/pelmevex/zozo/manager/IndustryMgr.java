/*
 * Builds an in-memory industry catalogue from a JSON asset when the singleton is constructed. The
 * asset is an array of objects whose "s" is a top-level name and whose "a" lists entries with a
 * name "h" and a numeric id "i". The result is kept three ways: top-level names in file order,
 * each top-level name mapped to its entries, and each id mapped to its entry for getData. The data
 * is read once, and the login hooks do nothing.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从 hangye.json 读取行业分类
 */
public class IndustryMgr extends BaseManager {

    /**
     * One second-level entry; it carries its parent's top-level name, so an id alone is enough to
     * find both levels.
     */
    public class HangyeMapIndex {
        public String big;
        public String second;
        public int hid;
    }
    private static volatile IndustryMgr inst;
    
    public ArrayList<String> firstLevelArray;
    
    public Map<String, ArrayList<HangyeMapIndex>> secondLevelMap;
    public Map<Integer, HangyeMapIndex> hidMapHangye;

    public static IndustryMgr instance(Context c){
        if(inst == null){
            synchronized (IndustryMgr.class) {
                if (inst == null) {
                    inst = new IndustryMgr(c);
                }
            }
        }
        return inst;
    }
    public IndustryMgr(Context c){
        super(c);
        onInit();
    }

  @Override
  public void onInit() {
      // A missing or unreadable asset yields an empty string and leaves all three collections
      // empty.
      String json = getJsonFromFile("hangye.json");
      firstLevelArray = new ArrayList<String>();
      hidMapHangye = new HashMap<Integer, IndustryMgr.HangyeMapIndex>();
      secondLevelMap = new HashMap<String, ArrayList<IndustryMgr.HangyeMapIndex>>();
      if(json.length() > 0){
          try{
              JSONArray arr = new JSONArray(json);
              for (int i = 0; i< arr.length(); i++) {
                  JSONObject bigObject = arr.optJSONObject(i);
                  String big = bigObject.optString("s");
                  firstLevelArray.add(big);

                  JSONArray innerArr = bigObject.optJSONArray("a");
                  ArrayList<HangyeMapIndex> innerArray = new ArrayList<HangyeMapIndex>();

                  for (int j = 0; j < innerArr.length(); j++) {
                      JSONObject bigDict = innerArr.optJSONObject(j);
                      HangyeMapIndex index = new HangyeMapIndex();
                      index.big = big;
                      index.second = bigDict.optString("h");
                      index.hid = bigDict.optInt("i");
                      // A repeated id replaces the earlier entry here, while both entries stay in
                      // their top-level lists.
                      hidMapHangye.put(index.hid, index);
                      innerArray.add(index);
                  }
                  // A repeated top-level name is added to firstLevelArray twice, while the map
                  // keeps only the last list.
                  secondLevelMap.put(big, innerArray);
              }
          }catch(JSONException e){
              // A parse error stops the loop and keeps whatever was added before it.
              e.printStackTrace();
          }
      }
  }


    private String getJsonFromFile(String filename) {
        String data = "";
        try {
            InputStream in = ctx.getAssets().open(filename);
            InputStreamReader isr = new InputStreamReader(in,"UTF-8");
            BufferedReader reader = new BufferedReader(isr);
            String line = null;
            // Lines are joined without separators, which JSON tolerates between tokens.
            while((line = reader.readLine()) != null){
                data += line;
            }
            reader.close();
            isr.close();
            in.close();
        }catch(FileNotFoundException e){
            e.printStackTrace();
        }catch(UnsupportedEncodingException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
        return data;
    }
  
  @Override
  public void onFini() { }

  @Override
  public void onLoginInit() {
  }
  
  @Override
  public void onLogoutFini() {
  }

  /**
   * Returns null for an id that is not in the file.
   */
  public HangyeMapIndex getData(int hid){
       return hidMapHangye.get(hid);
  }
}
