/*
 * Keeps a user's list of event channels and stores it as JSON through BaseSetting, using the
 * shared EventChannelMgr channel list as the reference catalogue. Loading a saved file rebuilds
 * the entries and takes their names from the catalogue. With no file, initDefault fills the list
 * from a fixed id set looked up in the catalogue.
 */
package com.pelmevex.zozo.model.Setting;

import android.util.Log;

import com.pelmevex.zozo.ZozoApp;
import com.pelmevex.zozo.manager.EventChannelMgr;
import com.pelmevex.zozo.model.Home.ChannelEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventChnlSetting extends BaseSetting{
	public List<ChannelEntity> channelList;
	public EventChnlSetting() {
		channelList = new ArrayList<ChannelEntity>();
	}
	@Override
	public void fromJson(JSONObject json) throws JSONException {
		if (json == null)
			return;
		JSONArray jsonArray = json.optJSONArray("data");
		Log.d("[ZOZO]","EventChnlSetting jsonArray:"+jsonArray);
		List<ChannelEntity> tempList=EventChannelMgr.instance(ZozoApp.getInstance().getApplicationContext()).channelList;
		// Entries are appended to channelList without clearing it, and only while the catalogue
		// list is non-empty. An id not in the catalogue keeps whatever name its own fromJson set.
		if(jsonArray!=null&&jsonArray.length()>0){
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonChn = jsonArray.optJSONObject(i);
				if (jsonChn == null) {
					continue;
				}
				ChannelEntity tempCh=new ChannelEntity();
				tempCh.fromJson(jsonChn);
				if(tempList!=null&&tempList.size()>0){
					for(int j=0;j<tempList.size();j++){
						if(tempCh.getId()==tempList.get(j).getId()){
							tempCh.setName(tempList.get(j).getName());
							break;
						}
					}
					channelList.add(tempCh);
				}
			}
		}
		
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		if (channelList.size() > 0) {
			for (ChannelEntity chn:channelList) {
				JSONObject jsonChn=chn.toJson();
				jsonArray.put(jsonChn);
			}
		}
		json.put("total", jsonArray.length());
		json.put("data", jsonArray);
		return json;
	}

	@Override
	public void initDefault() {
		// Ids absent from the catalogue are skipped. If ids 1 to 4 are present and 11 to 18 are
		// missing, the list gets 4 entries.
		int[] arr=getDefaultIds();
		for(int i=0;i<arr.length;i++){
			ChannelEntity tempCh=getChannelById(arr[i]);
			if(tempCh!=null){
				channelList.add(tempCh);
			}
		}

	}
	public static int[] getFixedIds(){
		int[] fixedArr={1,2,3,4};
		return fixedArr;
	}
	public int[] getDefaultIds(){
		int[] defaultArr={1,2,3,4,11,12,13,14,15,16,17,18};
		return defaultArr;
	}
	/**
	 * Returns the catalogue's own entry, not a copy. Returns null when the id is not found or the
	 * catalogue is null.
	 */
	public static ChannelEntity getChannelById(int chid){
		List<ChannelEntity> chnList=EventChannelMgr.instance(ZozoApp.getInstance().getApplicationContext()).channelList;
		if(chnList==null){
			return null;
		}
		for(ChannelEntity tempCh:chnList){
			if(tempCh.getId()==chid){
				return tempCh;
			}
		}
		return null;
	}
}
