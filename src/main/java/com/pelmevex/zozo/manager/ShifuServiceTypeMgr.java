/*
 * Reads a two-level service-type catalogue from the bundled asset sfservicetype.json once, at
 * construction. It indexes the catalogue as an ordered list of top-level names, a map from each
 * top-level name to its entries, and a map from numeric sid to entry, which getData uses. The
 * login and logout hooks do nothing, so the same catalogue serves every account.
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

public class ShifuServiceTypeMgr extends BaseManager {

	private static ShifuServiceTypeMgr inst = null;
	public ArrayList<String> firstLevelArray;
	public Map<Integer,ServiceTypeMapIndex> sidMapService;//通过sid快速索引
	public Map<String,ArrayList<ServiceTypeMapIndex>> secondLevelMap;
	public static ShifuServiceTypeMgr instance(Context context) {
		if (inst == null) {
			synchronized (ShifuServiceTypeMgr.class) {
				inst = new ShifuServiceTypeMgr(context);
			}
		}
		return inst;
	}

	public ShifuServiceTypeMgr(Context context) {
		super(context);
		onInit();
		return;
	}

	@Override
	public void onInit() {
		// The asset text is "" when it cannot be read. Parsing is then skipped, leaving all three
		// collections empty.
		String filename = "sfservicetype.json";
		String jsonString = this.getJsonFromFile(filename);
		firstLevelArray = new ArrayList<>();
		sidMapService = new HashMap<Integer, ShifuServiceTypeMgr.ServiceTypeMapIndex>();
		secondLevelMap = new HashMap<String, ArrayList<ServiceTypeMapIndex>>();
		if(jsonString.length() > 0){
			try {
				// A JSONException part-way through keeps the entries parsed before it.
				JSONArray firstLevelJsonArray = new JSONArray(jsonString);
				for(int i=0;i<firstLevelJsonArray.length();i++){
					JSONObject firstLevelObj = firstLevelJsonArray.optJSONObject(i);
					// Each top-level object holds its name under "s" and its entries under "a";
					// each entry holds its name under "h" and its sid under "i".
					String s = firstLevelObj.optString("s");
					firstLevelArray.add(s);
					JSONArray secondLevelJsonArray = firstLevelObj.optJSONArray("a");
					ArrayList<ServiceTypeMapIndex> secondLevelArray = new ArrayList<>();
					for(int j=0;j<secondLevelJsonArray.length();j++){
						JSONObject secondLevelObj = secondLevelJsonArray.optJSONObject(j);
						ServiceTypeMapIndex serviceType =  new ServiceTypeMapIndex();
						serviceType.big = s;
						serviceType.second = secondLevelObj.optString("h");
						serviceType.sid = secondLevelObj.optInt("i");
						// A repeated sid replaces the earlier entry in this map but stays in its
						// group's list.
						sidMapService.put(serviceType.sid, serviceType);
						secondLevelArray.add(serviceType);
					}
					// A repeated top-level name replaces the earlier group here, while
					// firstLevelArray gets the name twice.
					secondLevelMap.put(s, secondLevelArray);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Reads the asset as UTF-8 and joins its lines without separators. On any exception it returns
	 * whatever was read so far, often "".
	 */
	private String getJsonFromFile(String filename){
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		BufferedReader reader = null;
		String jsonString = "";
		try {
			inputStream = ctx.getAssets().open(filename);
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
			reader = new BufferedReader(inputStreamReader);  

			String line = null;
			while ((line = reader.readLine()) != null)   
			{   
				jsonString += line;
			}   

			reader.close();
			inputStreamReader.close();
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return jsonString;
	}
	@Override
	public void onFini() {
		return;
	}

	@Override
	public void onLoginInit() {
		return;
	}

	@Override
	public void onLogoutFini() {
		return;
	}
	/**
	 * Returns null for a sid not in the catalogue.
	 */
	public ServiceTypeMapIndex getData(int sid){
		return sidMapService.get(sid);
	}
	public class ServiceTypeMapIndex{
		public String big;
		public String second;
		public int sid;
	}
}
