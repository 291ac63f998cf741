/*
 * Backs a dialog's list of checkable options held as maps, showing each map's "t" entry as text
 * and its "checked" entry as the checkbox state. Each row view carries its map as tag, and
 * resetData swaps in a new list and redraws.
 */
package com.pelmevex.zozo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelmevex.zozo.R;
import com.pelmevex.zozo.activity.util.MapUtil;

import java.util.List;
import java.util.Map;

public class RadioDialogAdapter extends BaseAdapter {
	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	/**
	 * Held by reference. Each map needs a Boolean under "checked", since getView unboxes it.
	 */
	private List<Map<String, Object>> mapList = null;
	private int temp=-1;
	public RadioDialogAdapter(Context context, List<Map<String, Object>> data) {
		this.mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.mapList = data;
	}

	public void resetData(List<Map<String, Object>> data) {
		this.mapList = data;
		this.notifyDataSetChanged();
	}

	public int getCount() {
		return mapList == null ? 0 : mapList.size();
	}

	public Object getItem(int position) {
		return mapList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = mapList.get(position);
		// A fresh view is inflated for every row and convertView is ignored, so no row carries
		// state from a recycled view.
		convertView = mLayoutInflater.inflate(R.layout.layout_radio_dialog_list_item,null);
		TextView tvContent = (TextView) convertView.findViewById(R.id.content);
		tvContent.setText(MapUtil.getString(map, "t"));
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		checkBox.setChecked((Boolean) map.get("checked"));
		// The map is kept as the view's tag, so code given the row view can reach the tapped row's
		// data.
		convertView.setTag(map);
		return convertView;
	}

	public int getTemp() {
		return temp;
	}
}
