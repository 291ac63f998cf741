/*
 * Holds the ordered list of work grid entries and converts it to and from JSON. fromJson reads the
 * "data" array, fills in each entry's drawable and string ids from WGIDEFAULTS by matching type,
 * then sorts by idx, while toJson writes the list back with a "total" count. initDefault seeds the
 * list from INITIAL_WGIDEFAULTS, dataChanged replaces it wholesale, and checkDataValid rejects any
 * type outside 1 to WGITYPE_MAX - 1. Static helpers map a type code to its hint string.
 */
package com.pelmevex.zozo.model.Setting;

import android.util.Log;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.model.Home.WorkGridItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkGridSetting extends BaseSetting{
	
	/**
	 * Type codes stored in WorkGridItem.type; the valid codes run from 1 to 11, and checkDataValid
	 * rejects anything else.
	 */
	public static final int WGITYPE_KUCUN = 1;
	public static final int WGITYPE_GOODSCHECK = 2;
	public static final int WGITYPE_KAOQIN = 3;
	public static final int WGITYPE_REPORT = 4;
	
	public static final int WGITYPE_MEETING = 5;
	public static final int WGITYPE_LDXX = 6;
	public static final int WGITYPE_VOTE = 7;
	public static final int WGITYPE_CHECKIN = 8;
	public static final int WGITYPE_COMACCOUNT = 9;
	
	public static final int WGITYPE_GOODS = 10;
	public static final int WGITYPE_SHIFU = 11;
	
	/**
	 * Exclusive upper bound for type codes: checkDataValid accepts 1 through 11, so a new type
	 * must be numbered below this value, and this value must be raised along with it.
	 */
	public static final int WGITYPE_MAX = 12;
	
	/**
	 * Per-type table of drawable and string ids that fromJson consults; a type absent here gets no
	 * ids filled in. The last argument is the entry's idx.
	 */
	public static final WorkGridItem[] WGIDEFAULTS = {
		WorkGridItem.fromValue(R.drawable.work_comaccount,R.string.workgrid_comaccount, WGITYPE_COMACCOUNT, 0),
		WorkGridItem.fromValue(R.drawable.work_kucun,R.string.workgrid_kucun, WGITYPE_KUCUN, 1),
		WorkGridItem.fromValue(R.drawable.work_shifu,R.string.workgrid_shifu, WGITYPE_SHIFU, 2),
		WorkGridItem.fromValue(R.drawable.work_goodscheck,R.string.workgrid_goodscheck, WGITYPE_GOODSCHECK, 3),
		WorkGridItem.fromValue(R.drawable.work_kaoqin,R.string.workgrid_kaoqin, WGITYPE_KAOQIN, 4),
		WorkGridItem.fromValue(R.drawable.work_report,R.string.workgrid_report, WGITYPE_REPORT, 5),
		WorkGridItem.fromValue(R.drawable.work_meeting,R.string.workgrid_meeting, WGITYPE_MEETING, 6),
		WorkGridItem.fromValue(R.drawable.work_ldxx,R.string.workgrid_ldxx, WGITYPE_LDXX, 7),
		WorkGridItem.fromValue(R.drawable.work_vote,R.string.workgrid_vote, WGITYPE_VOTE, 8),
		WorkGridItem.fromValue(R.drawable.work_checkin,R.string.workgrid_checkin, WGITYPE_CHECKIN, 9),
		WorkGridItem.fromValue(R.drawable.work_goods,R.string.workgrid_goods, WGITYPE_GOODS, 10),
	};
	
	/**
	 * Starting grid used by initDefault, with idx 0 to 5 giving the display order; it holds six of
	 * the eleven types.
	 */
	public static final WorkGridItem[] INITIAL_WGIDEFAULTS = {
		WorkGridItem.fromValue(R.drawable.work_shifu,R.string.workgrid_shifu, WGITYPE_SHIFU, 0),
		WorkGridItem.fromValue(R.drawable.work_kaoqin,R.string.workgrid_kaoqin, WGITYPE_KAOQIN, 1),
		WorkGridItem.fromValue(R.drawable.work_comaccount,R.string.workgrid_comaccount, WGITYPE_COMACCOUNT, 2),
		WorkGridItem.fromValue(R.drawable.work_report,R.string.workgrid_report, WGITYPE_REPORT, 3),
		WorkGridItem.fromValue(R.drawable.work_meeting,R.string.workgrid_meeting, WGITYPE_MEETING, 4),
		WorkGridItem.fromValue(R.drawable.work_ldxx,R.string.workgrid_ldxx, WGITYPE_LDXX, 5),
	};
	
	/**
	 * Entries in grid order; fromJson appends to it and dataChanged replaces its contents.
	 */
	public List<WorkGridItem> gridList = new ArrayList<WorkGridItem>();

	/**
	 * Orders entries by ascending idx: comparing idx 3 with idx 1 returns 1, so the idx 1 entry
	 * sorts first.
	 */
	public static class GridSortByIdx implements Comparator<WorkGridItem>{
		public int compare(WorkGridItem lhs, WorkGridItem rhs) {
			if(lhs.idx > rhs.idx){
				return 1;
			}else if(lhs.idx == rhs.idx){
				return 0;
			}else{
				return -1;
			}			
		}
	}
	
	/**
	 * Parses the JSON form into gridList. A null json or a missing or empty "data" array leaves
	 * the list untouched, and non-object array elements are skipped.
	 */
	public void fromJson(JSONObject json) throws JSONException {
		if(json == null){
			return;
		}
		
		JSONArray jsonArray = json.optJSONArray("data");
		Log.d("[ZOZO]", "WorkGridSetting jsonArray:"+jsonArray);
		if(jsonArray != null && jsonArray.length() > 0){
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject item = jsonArray.optJSONObject(i);
				if(item != null){
					WorkGridItem wgi = new WorkGridItem();
					wgi.fromJson(item);
					// The entry's resource ids are overwritten from the table row with the same
					// type, and the first match wins; a type not in the table keeps whatever
					// WorkGridItem.fromJson set.
					for(int j=0; j<WGIDEFAULTS.length; j++){
						if(wgi.type == WGIDEFAULTS[j].type){
							wgi.imageid = WGIDEFAULTS[j].imageid; 
							wgi.titleid = WGIDEFAULTS[j].titleid;
							break;
						}
					}
					// Entries are appended, so calling fromJson on a filled list adds to the
					// existing entries rather than replacing them.
					this.gridList.add(wgi);
				}
			}
			// Collections.sort is stable, so entries sharing an idx stay in the order they were
			// read from the array.
			Collections.sort(gridList, new GridSortByIdx());
		}
	}
	
	/**
	 * Produces {"total": n, "data": [...]}, where n equals the number of entries; an empty list
	 * yields total 0 and an empty array.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		
		JSONArray jsonArray = new JSONArray();
		if(gridList.size() > 0){
			for(WorkGridItem item : gridList){
				WorkGridItem wgi = item;
				JSONObject subJson = wgi.toJson();
				jsonArray.put(subJson);
			}
		}
		jsonObject.put("total", jsonArray.length());
		jsonObject.put("data", jsonArray);
		return jsonObject;
	}

	/**
	 * Appends the shared INITIAL_WGIDEFAULTS instances themselves, so editing an item in gridList
	 * also changes the static table, and each call adds all six again.
	 */
	public void initDefault(){
		for(int i=0; i<INITIAL_WGIDEFAULTS.length; i++){
			gridList.add(INITIAL_WGIDEFAULTS[i]);
		}
	}

	/**
	 * An empty list counts as valid; otherwise a single entry whose type is 0, negative, or 12 or
	 * above makes the whole list invalid.
	 */
	protected boolean checkDataValid(){
		if(gridList.size() > 0){
			for(WorkGridItem i : gridList){
				if(i.type<=0 || i.type>=WGITYPE_MAX){
					return false;
				}		
			}
		}
		return true;
	}
	
	/**
	 * Replaces the contents with the given items in their order, while a null argument leaves the
	 * list as is. gridList keeps its own list object, so later changes to the argument list don't
	 * reach it.
	 */
	public void dataChanged(List<WorkGridItem> list){
		if(list == null){
			return;
		}
		this.gridList.clear();
		this.gridList.addAll(list);
	}
	
	/**
	 * Returns true for every appType.
	 */
	public static boolean canRemove(int appType) {
		return true;
	}
	
	/**
	 * Maps a type code to its hint string resource; any code without a case, such as 0 or 12,
	 * returns 0.
	 */
	public static int getAppHintStringId(int appType){
		int string_id = 0;
		switch(appType){
		case WGITYPE_KUCUN:
			string_id = R.string.workgrid_kucun_hint;
			break;
		case WGITYPE_GOODSCHECK:
			string_id = R.string.workgrid_goodscheck_hint;
			break;
		case WGITYPE_KAOQIN:
			string_id = R.string.workgrid_kaoqin_hint;
			break;
		case WGITYPE_REPORT:
			string_id = R.string.workgrid_report_hint;
			break;
			
		case WGITYPE_MEETING:
			string_id = R.string.workgrid_meeting_hint;
			break;
		case WGITYPE_LDXX:
			string_id = R.string.workgrid_ldxx_hint;
			break;
		case WGITYPE_VOTE:
			string_id = R.string.workgrid_vote_hint;
			break;
		case WGITYPE_CHECKIN:
			string_id = R.string.workgrid_checkin_hint;
			break;
		case WGITYPE_COMACCOUNT:
			string_id = R.string.workgrid_comaccount_hint;
			break;
			
		case WGITYPE_GOODS:
			string_id = R.string.workgrid_goods_hint;
			break;
			
		case WGITYPE_SHIFU:
			string_id = R.string.workgrid_shifu_hint;
			break;
			
		}
		return string_id;
	}
}
