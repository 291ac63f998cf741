/*
 * Loads a two-level category list from the bundled asset commutype.json at construction and
 * indexes it two ways: second-level entries are grouped under their first-level name and also
 * keyed by numeric sid. A double-checked singleton creates the instance, and the constructor runs
 * onInit so the data is ready before instance() returns. getData looks up one entry by sid.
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

public class CommuTypeMgr extends BaseManager{

	
	private static volatile CommuTypeMgr inst;
	
	public ArrayList<String> firstLevelArray;
	public Map<String, ArrayList<CommuTypeMapIndex>> secondLevelMap;
	public Map<Integer, CommuTypeMapIndex> sidMapService;
	
	
	public static CommuTypeMgr instance(Context context) {
		if (CommuTypeMgr.inst == null) {
			synchronized (CommuTypeMgr.class) {
				if (CommuTypeMgr.inst == null) {
					CommuTypeMgr.inst = new CommuTypeMgr(context);
				}
			}
		}
		return CommuTypeMgr.inst;
	}
	
	public CommuTypeMgr(Context context) {
		super(context);
		this.onInit();
	}

	@Override
	public void onLoginInit() {
	}

	@Override
	public void onInit() {
		// An unreadable asset yields "", which leaves the collections empty but non-null.
		String jsonString = getJsonFromFile("commutype.json");
		
		this.firstLevelArray = new ArrayList<String>();
		this.sidMapService = new HashMap<Integer, CommuTypeMgr.CommuTypeMapIndex>();
		this.secondLevelMap = new HashMap<String, ArrayList<CommuTypeMgr.CommuTypeMapIndex>>();
		if (jsonString.length() > 0) {
			try {
				JSONArray root = new JSONArray(jsonString);
				for (int i=0; i<root.length(); i++) {
					JSONObject jo = root.optJSONObject(i);
					String big = jo.optString("s");
					this.firstLevelArray.add(big);
					
					JSONArray arr = jo.optJSONArray("a");
					ArrayList<CommuTypeMapIndex> list = new ArrayList<CommuTypeMgr.CommuTypeMapIndex>();
					for (int j=0; j<arr.length(); j++) {
						JSONObject jArr = arr.optJSONObject(j);
						
						CommuTypeMapIndex data = new CommuTypeMapIndex();
						data.big = big;
						data.second = jArr.optString("h");
						// optInt gives 0 for a missing "i". With duplicate sids, the later entry
						// replaces the earlier one in sidMapService, while both stay in their
						// category list.
						data.sid = jArr.optInt("i"); 
						this.sidMapService.put(data.sid, data);
						list.add(data);
					}
					// A repeated first-level name replaces the earlier list in secondLevelMap, but
					// firstLevelArray keeps both copies of the name.
					this.secondLevelMap.put(big, list);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFini() {
		
	}
	
	/**
	 * Lines are concatenated without separators. Read errors are printed and the text read so far,
	 * often "", is returned.
	 */
	private String getJsonFromFile(String fileName) {
		String Result = "";
		try {
			InputStream in = ctx.getAssets().open(fileName); 
			InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
			
			BufferedReader bufReader = new BufferedReader(inputStreamReader);
			String line = "";
			while((line = bufReader.readLine()) != null)
				Result += line;
			
			bufReader.close();
			inputStreamReader.close();
			in.close();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return Result;
	}

	@Override
	public void onLogoutFini() {
	}
	
	public CommuTypeMapIndex getData(final int sid) {
		// Returns null for an unknown sid.
		return this.sidMapService.get(sid);
	}
	
	/**
	 * A non-static inner class, so each instance holds a reference to its enclosing manager.
	 */
	public class CommuTypeMapIndex {
		public String big;
		public String second;
		public int sid;
	}

}
