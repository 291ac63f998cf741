/*
 * Loads a province, city and district hierarchy from the bundled asset address.json into in-memory
 * lookup tables, then answers lookups by province and city name or by numeric lid. The constructor
 * calls onInit, so the tables are filled before instance() returns. Parsing walks each province's
 * city array and each city's district array. It fills firstLevelArray with province names, mapProv
 * with each province's cities, mapCity with both cities and districts keyed by lid, and
 * mapDistrict with each city's districts keyed by the city lid. The login, logout and finish hooks
 * do nothing.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;
import android.util.Log;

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

public class AddressMgr extends BaseManager {

	
	private static AddressMgr inst;
	
	/**
	 * Province names in file order, one per top-level array element; duplicate names are kept.
	 */
	public ArrayList<String> firstLevelArray;
	/**
	 * A province name that appears twice keeps only the later city list, because put replaces the
	 * earlier value.
	 */
	public Map<String, ArrayList<CityMapIndex>> mapProv;
	/**
	 * Keys are lids, so when a city and a district share a lid, the entry put last wins.
	 */
	public Map<Integer, CityMapIndex> mapCity;  // 既存放city 也存放district
	/**
	 * A city whose "c" array is empty maps to an empty list, not null.
	 */
	public Map<Integer, ArrayList<CityMapIndex>> mapDistrict;  // 对应 mapCity
	
	public static AddressMgr instance(Context context) {
		if (AddressMgr.inst == null) {
			synchronized (AddressMgr.class) {
				AddressMgr.inst = new AddressMgr(context);
			}
		}
		return AddressMgr.inst;
	}
	
	public AddressMgr(Context context) {
		super(context);
		this.onInit();
	}

	@Override
	public void onLoginInit() {
	}

	@Override
	public void onInit() {
		// An unreadable asset yields "", which leaves all four tables empty but non-null.
		String jsonString = getJsonFromFile("address.json");
		
		// The tables are replaced rather than cleared, so a second onInit call rebuilds them from
		// scratch.
		this.firstLevelArray = new ArrayList<String>();
		this.mapCity = new HashMap<Integer, CityMapIndex>();
		this.mapProv = new HashMap<String, ArrayList<CityMapIndex>>();
		this.mapDistrict = new HashMap<Integer, ArrayList<CityMapIndex>>();
		
		if (jsonString.length() > 0) {
			try {
				JSONArray root = new JSONArray(jsonString);
				for (int i=0; i<root.length(); i++) {
					JSONObject jo = root.getJSONObject(i);
					String prov = jo.optString("s");
					this.firstLevelArray.add(prov);
					
					// getJSONArray throws when "a" is absent. The catch below then ends the whole
					// load, and everything parsed before that point stays in the tables.
					JSONArray arr = jo.getJSONArray("a");
					ArrayList<CityMapIndex> cityList = new ArrayList<CityMapIndex>();
					for (int j=0; j<arr.length(); j++) {
						JSONObject joCity = arr.getJSONObject(j);
						CityMapIndex ci = new CityMapIndex();
						ci.prov = prov;
						ci.city = joCity.optString("h");
						// optInt gives 0 when "i" is missing or not a number, so all such entries
						// share key 0 in mapCity.
						ci.lid = joCity.optInt("i"); 
						ci.level = 1;
						this.mapCity.put(ci.lid, ci);
						cityList.add(ci);
						
						JSONArray darr = joCity.getJSONArray("c");
						ArrayList<CityMapIndex> districtList = new ArrayList<CityMapIndex>();
						for (int k=0; k<darr.length(); k++) {
							JSONObject joDistrict = darr.getJSONObject(k);
							CityMapIndex cmi = new CityMapIndex();
							cmi.prov = prov;
							cmi.city = ci.city;
							cmi.district = joDistrict.optString("d");
							cmi.lid = joDistrict.optInt("n");
							cmi.level = 2;
							this.mapCity.put(cmi.lid, cmi);
							districtList.add(cmi);
						}
						
						this.mapDistrict.put(ci.lid, districtList);
					}
					
					// The province's list goes into mapProv only after all its cities parse. A
					// failure partway through leaves the name in firstLevelArray with no mapProv
					// entry.
					this.mapProv.put(prov, cityList);
				}
				
				Log.d("[ZOZO]", "AddressMgr init prov = " + this.firstLevelArray.size() + "city = " + this.mapCity.size());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onFini() {
		
	}
	
	/**
	 * Lines are concatenated without separators, so line breaks disappear. Any read error is
	 * printed and whatever was read so far, often "", is returned.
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
	
	// 匹配城市的lid. 如果没有匹配成功则返回该省第一个城市的lid.
	public int getLid(final String province, final String city) {
		// Returns 0 for null or empty names and for an unknown province. Matching uses exact
		// string equality against city entries only, never districts. For example, a known
		// province with an unmatched city returns the first city's lid.
		if ((province == null) || (city == null)) {
			return 0;
		}
		if ((province.length() == 0) || (city.length() == 0)) {
			return 0;
		}
		
		int lid = 0;
		boolean find = false;
		ArrayList<CityMapIndex> cb = mapProv.get(province);
		if ((cb != null) && (cb.size() > 0)) {
			
			for(int i=0; i<cb.size(); i++) {
				CityMapIndex cmi = cb.get(i);
				// cmi.city comes from optString, which yields "" rather than null for a missing
				// key.
				if ((cmi != null) && (cmi.city.equals(city))) {
					lid = cmi.lid;
					find = true;
					break;
				}
			}
			
			if (!find) {
				return cb.get(0).lid;
			}else {
				return lid;
			}
		}
		
		return 0;
	}
	
	/**
	 * Finds a city or a district by lid; returns null when no entry has that lid.
	 */
	public CityMapIndex queryCity(int lid) {
		return mapCity.get(lid);
	}
	
	/**
	 * One entry at either level. district stays null for level-1 city entries.
	 */
	public static class CityMapIndex {
		public String prov;
		public String city;
		public String district;
		public int lid;
		public int level;  // 1=city 2=district
		
		/**
		 * Any level other than 1 or 2 gives "".
		 */
		public String getPickerViewText() {
			if (level == 1){
				return city;
			}else if (level == 2) {
				return district;
			}
			return "";
		}
	}

	
}
