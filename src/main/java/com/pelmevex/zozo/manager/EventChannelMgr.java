/*
 * Builds the event channel list and its version number from event.json. A copy in the app's cache
 * config directory is preferred over the bundled asset. When no cached copy exists, the asset is
 * read and written to the cache path, so later runs read that file, including any replacement of
 * it. The JSON object's "ver" goes into ver, and each element of its "data" array becomes a
 * ChannelEntity, filled through fromJson and appended in order. The singleton's constructor runs
 * onInit, so the data is ready before instance() returns.
 */
package com.pelmevex.zozo.manager;

import android.content.Context;
import android.util.Log;

import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.model.Home.ChannelEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventChannelMgr extends BaseManager{

	
	private static volatile EventChannelMgr inst;
	
	public int ver;
	public ArrayList<ChannelEntity> channelList;
	
	public static EventChannelMgr instance(Context context) {
		if (EventChannelMgr.inst == null) {
			synchronized (EventChannelMgr.class) {
				if (EventChannelMgr.inst == null) {
					EventChannelMgr.inst = new EventChannelMgr(context);
				}
			}
		}
		return EventChannelMgr.inst;
	}
	
	public EventChannelMgr(Context context) {
		super(context);
		this.onInit();
	}

	@Override
	public void onLoginInit() {
	}

	@Override
	public void onInit() {
		String jsonString = "";
		String filename = "event.json";
		// The directory path and file name are joined with no separator, so getCacheConfigPath
		// must end with one.
		String eventPath = ZozoApp.getInstance().getCacheConfigPath() + filename;
		File s = new File(eventPath);
		if (!s.exists()) {
			jsonString = getJsonFromFile(filename);
			Log.d("[ZOZO]", "EventChannelMgr FILE NOT EXISTS=" + eventPath);
			FileOutputStream fos = null;
			try {
				// Nothing is written when the asset was empty or unreadable, so the next launch
				// falls back to the asset again.
				if (jsonString.length() > 0) {
					fos = new FileOutputStream(eventPath);
					// Bytes use the platform default charset, the same one the cached-file reader
					// in the else branch decodes with.
					fos.write(jsonString.getBytes());
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
				// A failed write deletes the partial file so the next run falls back to the asset
				// instead of reading truncated JSON.
				s.delete();
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			try {
				// Lines are joined without separators, so line breaks are dropped.
				InputStream in = new FileInputStream(s); 
				InputStreamReader inputStreamReader = new InputStreamReader(in);
				
				BufferedReader bufReader = new BufferedReader(inputStreamReader);
				String line = "";
				while((line = bufReader.readLine()) != null)
					jsonString += line;
				
				bufReader.close();
				inputStreamReader.close();
				in.close();
				Log.d("[ZOZO]", "EventChannelMgr FILE EXISTS=" + eventPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		// A new list is built on each call. A parse failure leaves it empty or partly filled, with
		// ver keeping its previous value.
		this.channelList = new ArrayList<ChannelEntity>();
		if (jsonString.length() > 0) {
			try {
				JSONObject root = new JSONObject(jsonString);
				// optInt gives 0 when "ver" is absent.
				ver = root.optInt("ver");
				JSONArray arr = root.optJSONArray("data");
				// A missing or empty "data" array leaves channelList empty.
				if (arr != null && arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject jArr = arr.optJSONObject(i);
						ChannelEntity model = new ChannelEntity();
						model.fromJson(jArr);
						this.channelList.add(model);
					}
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
	 * Reads the bundled asset as UTF-8. Errors are printed and the text read so far, often "", is
	 * returned.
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

}
